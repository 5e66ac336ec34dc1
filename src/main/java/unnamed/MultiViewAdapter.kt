/*
 * Serves four RecyclerView lists from one class: the integer kind picks, in each override, which
 * branch runs and which type the untyped data field is cast to. For kinds 0 to 2, data is an
 * ArrayList of response items that addItems installs or extends, onCreateViewHolder builds the
 * matching holder and onBindViewHolder fills it by position. For the concatenating kind, data is a
 * ConcatAdapterController, and counts, view types, ids, binding and holder callbacks are forwarded
 * to it and the sub adapters. getItemCount, onCreateViewHolder and onBindViewHolder treat any kind
 * other than 0, 1 and 2 as concatenated, while the other overrides forward only for exactly 3.
 */
package unnamed

import android.util.Log
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.util.Preconditions
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.google.android.material.card.MaterialCardView
import contractor.data.model.GetRedressFollowUpForFreeGoodByDriverDatum
import contractor.data.model.getInProgress.DriversResponse
import contractor.data.model.getInProgress.DriversResponseItem
import contractor.data.model.getInProgress.GetInProgressCargoResponseItem
import contractor.tukabar.R
import java.lang.ref.WeakReference
import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.format.DateTimeParseException
import java.util.GregorianCalendar
import java.util.IdentityHashMap
import java.util.Locale

/**
 * Adapter whose behaviour depends on [kind]: 0 lists in-progress cargo bills, 1 lists drivers,
 * 2 lists redress follow-ups and 3 concatenates other adapters through a [ConcatAdapterController].
 */
class MultiViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @JvmField
    var kind = 0

    /**
     * Holds the list or controller that kind implies; it stays uninitialized after the plain kind
     * constructor until something assigns it, and any read before then throws
     * UninitializedPropertyAccessException, so for kind 0 addItems must run before the
     * RecyclerView asks for a count.
     */
    lateinit var data: Any

    /**
     * Leaves data unset: for kind 0 addItems supplies the list, while kinds whose addItems appends
     * need data assigned to a mutable ArrayList first.
     */
    constructor(kind: Int) : super() {
        this.kind = kind
    }

    /**
     * Kind 1 adapter over a drivers response stored by reference, so later changes to that
     * collection show after a notify; getItemCount and onBindViewHolder cast it to an ArrayList of
     * DriversResponseItem.
     */
    constructor(driverList: DriversResponse) : this(1) {
        data = driverList
    }

    /**
     * Array form, forwarded through the two-argument overload to the list constructor.
     */
    constructor(adapters: Array<out RecyclerView.Adapter<*>>) : this(adapters, 0)

    constructor(adapters: Array<out RecyclerView.Adapter<*>>, flags: Int) : this(adapters.asList())

    /**
     * Builds the concatenating kind: a controller with freshly created, empty collections is
     * stored in data, and then each given adapter is appended in argument order.
     */
    constructor(adapters: List<RecyclerView.Adapter<*>>) : this(3) {
        val controller = ConcatAdapterController()
        // Recycler views are held through weak references, so this list alone never keeps one from
        // being garbage collected; it starts empty, so the attach loop inside the add loop below
        // has nothing to notify during construction.
        controller.attachedRecyclerViews = ArrayList<WeakReference<RecyclerView>>()
        // Keyed by holder identity rather than equals; onBindViewHolder records here which wrapper
        // bound each holder.
        controller.binderLookup = IdentityHashMap<RecyclerView.ViewHolder, AdapterWrapper>()
        controller.subAdapters = ArrayList<AdapterWrapper>()
        // The single position object that onBindViewHolder resets and stores back here after each
        // bind.
        controller.reusablePosition = WrapperPosition()
        controller.concatAdapter = this
        // View type numbering starts at 0 in a fresh SparseArray, and this same storage instance
        // is handed to every wrapper created in the loop.
        val viewTypeStorage = IsolatedViewTypeStorage()
        viewTypeStorage.wrappersByType = SparseArray<AdapterWrapper>()
        viewTypeStorage.nextViewType = 0
        controller.viewTypeStorage = viewTypeStorage
        // The mode is set before the loop because each added adapter is checked against the
        // controller's hasStableIds.
        controller.stableIdMode = StableIdMode.NO_STABLE_IDS
        controller.stableIdStorage = IsolatedStableIdStorage()
        data = controller
        for (adapter in adapters) {
            val concatController = data as ConcatAdapterController
            val subAdapters = concatController.subAdapters
            // The insert index is the list size before this addition, so each new wrapper goes to
            // the end and sub adapters keep their argument order.
            val size = subAdapters.size
            if (size < 0 || size > subAdapters.size) {
                throw IndexOutOfBoundsException("Index must be between 0 and " + subAdapters.size + ". Given:" + size)
            }
            // If the controller reports stable ids, every sub adapter must have them too, or
            // checkArgument throws IllegalArgumentException and construction fails; otherwise an
            // adapter with stable ids is still added and only a warning is logged.
            if (concatController.hasStableIds()) {
                Preconditions.checkArgument(adapter.hasStableIds(),
                        "All sub adapters must have stable ids when stable id mode is ISOLATED_STABLE_IDS or SHARED_STABLE_IDS")
            } else if (adapter.hasStableIds()) {
                Log.w("ConcatAdapter",
                        "Stable ids in the adapter will be ignored as the ConcatAdapter is configured not to have stable ids")
            }
            // skip adapters that were already added
            val count = subAdapters.size
            // Linear identity search (===, not equals) for an existing wrapper of this adapter;
            // index ends as -1 when nothing matches. Example: for adapters A, B, A the third pass
            // finds A at index 0, so the loop continues and only two wrappers exist.
            var index = 0
            while (true) {
                if (index >= count) {
                    index = -1
                    break
                }
                if (subAdapters[index].adapter === adapter) {
                    break
                }
                index++
            }
            // A match means the adapter is already present, so a duplicate is dropped silently
            // rather than rejected with an exception.
            if ((if (index == -1) null else subAdapters[index]) != null) {
                continue
            }
            // Each wrapper gets the shared view type storage and its own lookup, created once per
            // added adapter from the stable id storage.
            val wrapper = AdapterWrapper(adapter, concatController, concatController.viewTypeStorage,
                    concatController.stableIdStorage.createStableIdLookup())
            subAdapters.add(size, wrapper)
            // Every still-attached recycler view is announced to the new adapter so it sees the
            // same attach events as adapters added earlier; references that were cleared return
            // null and are skipped.
            for (reference in concatController.attachedRecyclerViews) {
                val recyclerView = reference.get()
                if (recyclerView != null) {
                    adapter.onAttachedToRecyclerView(recyclerView)
                }
            }
            // Only a non-empty adapter triggers an insert notification; the range begins at
            // countItemsBefore for the new wrapper and spans that wrapper's item count.
            if (wrapper.itemCount > 0) {
                concatController.concatAdapter.notifyItemRangeInserted(
                        concatController.countItemsBefore(wrapper), wrapper.itemCount)
            }
            // Called after each addition rather than once after the loop, so it runs with every
            // intermediate set of sub adapters.
            concatController.updateStateRestorationPolicy()
        }
        // Calls the superclass directly because this class's own setHasStableIds throws for kind
        // 3; the value follows the controller, not any single sub adapter.
        super.setHasStableIds((data as ConcatAdapterController).hasStableIds())
    }

    /**
     * For kind 3 the controller resolves the position across sub adapters; other kinds use
     * RecyclerView's default.
     */
    override fun findRelativeAdapterPositionIn(
        adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>,
        viewHolder: RecyclerView.ViewHolder,
        localPosition: Int
    ): Int {
        return when (kind) {
            3 -> (data as ConcatAdapterController).findRelativeAdapterPositionIn(adapter, viewHolder, localPosition)
            else -> super.findRelativeAdapterPositionIn(adapter, viewHolder, localPosition)
        }
    }

    /**
     * Only kind 3 takes ids from the controller; other kinds fall back to RecyclerView's default,
     * which returns RecyclerView.NO_ID.
     */
    override fun getItemId(position: Int): Long {
        return when (kind) {
            3 -> (data as ConcatAdapterController).getItemId(position)
            else -> super.getItemId(position)
        }
    }

    /**
     * Other kinds fall back to the default of 0, so each plain kind has one view type and
     * onCreateViewHolder ignores viewType for them.
     */
    override fun getItemViewType(position: Int): Int {
        return when (kind) {
            3 -> (data as ConcatAdapterController).getItemViewType(position)
            else -> super.getItemViewType(position)
        }
    }

    /**
     * Attaches a recycler view at most once: the identity check returns early for a view already
     * recorded, so sub adapters are not told twice about the same view; otherwise the view is
     * recorded weakly and each current sub adapter is attached to it.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        when (kind) {
            3 -> {
                val controller = data as ConcatAdapterController
                // A cleared reference returns null from get and never matches, so a collected view
                // cannot block recording a new one.
                for (reference in controller.attachedRecyclerViews) {
                    if (reference.get() === recyclerView) {
                        return
                    }
                }
                controller.attachedRecyclerViews.add(WeakReference(recyclerView))
                val iterator = controller.subAdapters.iterator()
                while (iterator.hasNext()) {
                    val element = iterator.next()
                    element.adapter.onAttachedToRecyclerView(recyclerView)
                }
            }
            else -> super.onAttachedToRecyclerView(recyclerView)
        }
    }

    /**
     * Kind 3 rejects every call with UnsupportedOperationException; other kinds pass the policy to
     * RecyclerView.Adapter unchanged.
     */
    override fun setStateRestorationPolicy(strategy: RecyclerView.Adapter.StateRestorationPolicy) {
        when (kind) {
            3 -> throw java.lang.UnsupportedOperationException("Calling setStateRestorationPolicy is not allowed on the ConcatAdapter. This value is inferred from added adapters")
            else -> {
                super.setStateRestorationPolicy(strategy)
            }
        }
    }

    /**
     * Kind 3 throws UnsupportedOperationException on every call, which is why the concatenating
     * constructor reaches the superclass directly.
     */
    override fun setHasStableIds(hasStableIds: Boolean) {
        when (kind) {
            3 -> throw java.lang.UnsupportedOperationException("Calling setHasStableIds is not allowed on the ConcatAdapter. Use the Config object passed in the constructor to control this behavior")
            else -> super.setHasStableIds(hasStableIds)
        }
    }

    override fun getItemCount(): Int {
        return when (kind) {
            // Only the ArrayList class is checked at runtime by these casts; the element type is
            // erased and surfaces only when an element is read.
            0 -> (data as ArrayList<GetInProgressCargoResponseItem>).size
            1 -> (data as ArrayList<DriversResponseItem>).size
            2 -> (data as ArrayList<GetRedressFollowUpForFreeGoodByDriverDatum>).size
            else -> {
                // Any kind other than 0, 1 and 2 sums its sub adapters' counts. Example: wrappers
                // holding 3 and 2 items give 5, and no wrappers give 0.
                var i = 0
                val controller = data as ConcatAdapterController
                val iterator = controller.subAdapters.iterator()
                while (iterator.hasNext()) {
                    i += iterator.next().itemCount
                }
                i
            }
        }

    }

    /**
     * Kind 3 lets the controller handle detaching, since it holds the weak attached-view list that
     * onAttachedToRecyclerView fills.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        when (kind) {
            3 -> (data as ConcatAdapterController).onDetachedFromRecyclerView(recyclerView)
            else -> super.onDetachedFromRecyclerView(recyclerView)
        }
    }

    /**
     * RecyclerView uses this result to decide whether a holder with transient state may still be
     * recycled; kind 3 takes the controller's answer, other kinds the default.
     */
    override fun onFailedToRecycleView(viewHolder: RecyclerView.ViewHolder): Boolean {
        return when (kind) {
            3 -> (data as ConcatAdapterController).onFailedToRecycleView(viewHolder)
            else -> super.onFailedToRecycleView(viewHolder)
        }
    }

    /**
     * Forwarded for kind 3 so the controller receives each holder's window attach event; other
     * kinds keep the default, which does nothing.
     */
    override fun onViewAttachedToWindow(viewHolder: RecyclerView.ViewHolder) {
        when (kind) {
            3 -> (data as ConcatAdapterController).onViewAttachedToWindow(viewHolder)
            else -> super.onViewAttachedToWindow(viewHolder)
        }
    }

    override fun onViewDetachedFromWindow(viewHolder: RecyclerView.ViewHolder) {
        when (kind) {
            3 -> (data as ConcatAdapterController).onViewDetachedFromWindow(viewHolder)
            else -> super.onViewDetachedFromWindow(viewHolder)
        }
    }

    /**
     * Forwarded for kind 3 so the controller sees each recycled holder; other kinds keep the
     * default behaviour.
     */
    override fun onViewRecycled(viewHolder: RecyclerView.ViewHolder) {
        when (kind) {
            3 -> (data as ConcatAdapterController).onViewRecycled(viewHolder)
            else -> super.onViewRecycled(viewHolder)
        }
    }

    /**
     * Empties the list in place and rebinds everything; for kind 0 this empties the very list last
     * passed to addItems, since that list is stored by reference.
     */
    fun clearItems() {
        when (kind) {
            0 -> {
                (data as ArrayList<GetInProgressCargoResponseItem>).clear()
                notifyDataSetChanged()
            }
            else -> {
                (data as ArrayList<DriversResponseItem>).clear()
                notifyDataSetChanged()
            }
        }
    }

    // Bypasses the override, which rejects the call for concatenated adapters.
    fun applyStateRestorationPolicy(policy: RecyclerView.Adapter.StateRestorationPolicy) {
        super.setStateRestorationPolicy(policy)
    }

    /**
     * Kind 0 adopts the caller's list without copying, so the adapter and caller share it; other
     * kinds append to the list already in data, which must have been set beforehand. Both paths
     * rebind every row with notifyDataSetChanged rather than reporting precise ranges.
     */
    fun addItems(items: ArrayList<*>) {
        when (kind) {
            0 -> {
                data = items
                notifyDataSetChanged()
            }
            else -> {
                (data as ArrayList<Any?>).addAll(items)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Each branch casts holder to the type its kind's onCreateViewHolder produced; a holder from
     * another kind throws ClassCastException here.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        when (kind) {
            0 -> {
                val bindingHolder: BillViewHolder = holder as BillViewHolder
                val currentBill = (data as ArrayList<GetInProgressCargoResponseItem>)[position]
                val binding = bindingHolder.binding

                // Every visibility is reset on each bind because holders are reused: state set for
                // one bill must not leak into the next. The four action buttons and the
                // contractor, hour and minimum-price rows are always hidden here, while phone,
                // company, status and type views are always shown.
                binding.btnSubmit.visibility = View.GONE
                binding.btnReject.visibility = View.GONE
                binding.btnCompensationRequest.visibility = View.GONE
                binding.textVehicleTypeName.visibility = View.VISIBLE
                binding.textGoodsTypeName.visibility = View.VISIBLE
                binding.textStatus.visibility = View.VISIBLE
                binding.layoutMinPrice.visibility = View.GONE
                binding.lilContractorName.visibility = View.GONE
                binding.lilHour.visibility = View.GONE
                binding.lilContractorPhone.visibility = View.GONE
                binding.lilPhone.visibility = View.VISIBLE
                binding.layoutCompanyName.visibility = View.VISIBLE

                binding.textCompanyName.setText(currentBill.name)
                binding.textPhone.setText(currentBill.tel)
                binding.textStatus.setText(currentBill.statusName)
                binding.textGoodsTypeName.setText(currentBill.good)
                binding.textVehicleTypeName.setText(currentBill.loaderType)
                binding.textStartCity.setText(currentBill.city)
                binding.textStopCity.setText(currentBill.targetCity)
                binding.textStartState.setText(currentBill.state)
                binding.textStopState.setText(currentBill.targetState)
                // price goes through toInt before toLong, so only a whole-number value reaches
                // Formatters.priceFormat.
                binding.textFreight.setText(Formatters.priceFormat.format(currentBill.price.toInt().toLong()))
                binding.textCode.setText(currentBill.freeGoodCode)
                binding.txvPacket.text = currentBill.packingName
                binding.textWeight.setText(currentBill.weight)
                binding.txvCount.text = currentBill.carCount
                // Both labels get fixed text on every bind rather than values from the item.
                binding.lblPrice.setText("کرایه")
                binding.lblPhone.setText("شماره شرکت حمل")

                // loadingDate must match DateFormats.dateFormatter(); a date that fails to parse
                // hides the time row, as a missing one does.
                try {
                    // The time row is made visible before parsing and hidden again in the catch,
                    // so an unparsable date leaves the row hidden rather than showing a previous
                    // bill's time.
                    if(currentBill.loadingDate != null){
                        binding.lilTime.visibility = View.VISIBLE
                        val localDate = LocalDate.parse(currentBill.loadingDate, DateFormats.dateFormatter())

                        // GregorianCalendar months are zero-based while LocalDate.monthValue runs
                        // 1 to 12, hence the minus one: March, monthValue 3, becomes calendar
                        // month 2.
                        val date = GregorianCalendar(localDate.year, localDate.monthValue - 1, localDate.dayOfMonth)
                        // convert must run before the converter's day, month and year fields are
                        // read for display.
                        val persianCalendar = PersianDateConverter()
                        persianCalendar.convert(date)

                        // Shown as day / month / year with a space on each side of the slashes;
                        // the numbers are not zero-padded, so day 5 prints as 5.
                        binding.txtTime.setText("" + persianCalendar.day + " / " + persianCalendar.month + " / " + persianCalendar.year)
                        binding.lblTime.setText("زمان بارگیری")
                    }else {
                        binding.lilTime.visibility = View.GONE
                    }
                } catch (e: DateTimeParseException) {
                    // Only DateTimeParseException is caught; its message goes to standard output
                    // rather than to the Android log.
                    binding.lilTime.visibility = View.GONE
                    System.out.print(e.localizedMessage)
                }

                // The driver button appears only when the bill lists at least one driver.
                if(currentBill.drivers.isNotEmpty()){
                    binding.btnShowDriver.visibility = View.VISIBLE
                } else binding.btnShowDriver.visibility = View.GONE

                // setOnClickListener replaces the listener from any earlier bind, so a recycled
                // holder does not keep a previous bill's click handling; the router receives the
                // holder itself and the number 4.
                binding.btnShowDriver.setOnClickListener(ClickRouter(bindingHolder, 4));

                // Each bind creates a fresh kind-1 adapter and layout manager for the nested list,
                // holding this bill's drivers collection by reference.
                val driverAdapter = MultiViewAdapter(currentBill.drivers)
                val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(binding.root.context)
                binding.driverRecycler.setLayoutManager(layoutManager)
                binding.driverRecycler.adapter = driverAdapter
            }
            1 -> {
                // Binds only name and mobile number, through the binding that onCreateViewHolder
                // created for this holder.
                val drivers = data as ArrayList<DriversResponseItem>
                val driverHolder: DriverViewHolder = holder as DriverViewHolder
                val driver = drivers[position]
                val bindingItemDriver: ItemDriversBinding = driverHolder.bindingItemDriver
                bindingItemDriver.driverName.text = driver.name
                bindingItemDriver.driverMobile.text = driver.mobile
            }
            2 -> {
                val followUps = data as ArrayList<GetRedressFollowUpForFreeGoodByDriverDatum>
                val redressHolder: RedressViewHolder = holder as RedressViewHolder

                try {
                    // The submit time must look like "yyyy-MM-dd HH:mm:ss", with a literal space,
                    // and is parsed in the default locale. A new formatter is made per bind. On
                    // ParseException the date text is cleared, so a recycled holder shows no
                    // earlier entry's date.
                    val date = SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.getDefault()).parse(followUps[position].submitFullTime)
                    // Date.time gives epoch milliseconds, which the formatter must hold before
                    // format is called.
                    val formatter = TimestampFormatter()
                    formatter.timestamp = date.time
                    redressHolder.dateText.text = formatter.format()
                } catch (e: ParseException) {
                    redressHolder.dateText.text = ""
                    e.printStackTrace()
                }

                redressHolder.operatorText.text = followUps[position].operator
                redressHolder.descriptionText.text = followUps[position].description

                // A null redress price shows fixed status text instead of an amount; otherwise the
                // price is widened to Long for Formatters.priceFormat, and !! is used because the
                // property is read a second time after the null check.
                if (followUps[position].redressPrice != null) {
                    redressHolder.priceText.text =
                            Formatters.priceFormat.format(followUps[position].redressPrice!!.toLong())
                } else {
                    redressHolder.priceText.text = "در حال بررسی"
                }
            }
            else -> {
                // Maps the combined position to a sub adapter and a position inside it, records
                // which wrapper binds this holder, then lets that adapter bind.
                val controller = data as ConcatAdapterController
                val wrapperPosition = controller.findWrapperPosition(position)
                // Recorded before binding and keyed by holder identity; a holder rebound at
                // another position overwrites its earlier entry.
                controller.binderLookup.put(holder, wrapperPosition.wrapper!!)
                // The wrapper and local position are copied into locals before the reset below,
                // because that reset nulls the wrapper and sets the position to -1.
                val wrapper = wrapperPosition.wrapper!!
                // Binding goes through RecyclerView's public bindViewHolder rather than
                // onBindViewHolder, so the sub adapter's bind runs with RecyclerView's own holder
                // bookkeeping; the unchecked cast lets the wrapped adapter accept this holder
                // type.
                val localPosition = wrapperPosition.localPosition
                (wrapper.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(holder, localPosition)
                // reset the shared position holder so it can be reused
                wrapperPosition.inUse = false
                wrapperPosition.wrapper = null
                wrapperPosition.localPosition = -1
                controller.reusablePosition = wrapperPosition
            }
        }
    }

    /**
     * viewType is consulted only for the concatenating kind; each plain kind builds a single
     * holder type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return when(kind) {
            0 -> {
                // Inflated without attaching to parent, since RecyclerView adds the row itself;
                // the chain below then checks each required child by id.
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_adaptive_bill, parent, false)
                // missingId is set to each id just before its lookup, so when a lookup returns
                // null the exception at the end names that first missing view. Example: if
                // btn_reject is absent, missingId was last set to it and the message names
                // btn_reject.
                var missingId = R.id.btn_compensation_request
                // Every looked-up view must exist, including ones such as icon, button_menu and
                // layout_header that are not passed on to ItemAdaptiveBillBinding; a layout
                // lacking any of them cannot produce a holder.
                val btnCompensationRequest = ViewBindings.findChildViewById<Button>(itemView, R.id.btn_compensation_request)
                if (btnCompensationRequest != null) {
                    missingId = R.id.btn_reject
                    val btnReject = ViewBindings.findChildViewById<Button>(itemView, R.id.btn_reject)
                    if (btnReject != null) {
                        missingId = R.id.btnShowDriver
                        val btnShowDriver = ViewBindings.findChildViewById<AppCompatButton>(itemView, R.id.btnShowDriver)
                        if (btnShowDriver != null) {
                            missingId = R.id.btn_submit
                            val btnSubmit = ViewBindings.findChildViewById<Button>(itemView, R.id.btn_submit)
                            if (btnSubmit != null) {
                                missingId = R.id.button_menu
                                val buttonMenu = ViewBindings.findChildViewById<ImageButton>(itemView, R.id.button_menu)
                                if (buttonMenu != null) {
                                    missingId = R.id.driverRecycler
                                    val driverRecycler = ViewBindings.findChildViewById<RecyclerView>(itemView, R.id.driverRecycler)
                                    if (driverRecycler != null) {
                                        missingId = R.id.icon
                                        val icon = ViewBindings.findChildViewById<ImageView>(itemView, R.id.icon)
                                        if (icon != null) {
                                            missingId = R.id.layoutCompanyName
                                            val layoutCompanyName = ViewBindings.findChildViewById<LinearLayout>(itemView, R.id.layoutCompanyName)
                                            if (layoutCompanyName != null) {
                                                missingId = R.id.layoutDrivers
                                                val layoutDrivers = ViewBindings.findChildViewById<LinearLayout>(itemView, R.id.layoutDrivers)
                                                if (layoutDrivers != null) {
                                                    missingId = R.id.layout_header
                                                    val layoutHeader = ViewBindings.findChildViewById<ConstraintLayout>(itemView, R.id.layout_header)
                                                    if (layoutHeader != null) {
                                                        missingId = R.id.layoutMinPrice
                                                        val layoutMinPrice = ViewBindings.findChildViewById<LinearLayout>(itemView, R.id.layoutMinPrice)
                                                        if (layoutMinPrice != null) {
                                                            missingId = R.id.lblCompanyPhone
                                                            val lblCompanyPhone = ViewBindings.findChildViewById<TextView>(itemView, R.id.lblCompanyPhone)
                                                            if (lblCompanyPhone != null) {
                                                                missingId = R.id.lblContractorName
                                                                val lblContractorName = ViewBindings.findChildViewById<TextView>(itemView, R.id.lblContractorName)
                                                                if (lblContractorName != null) {
                                                                    missingId = R.id.lblContractorPhone
                                                                    val lblContractorPhone = ViewBindings.findChildViewById<TextView>(itemView, R.id.lblContractorPhone)
                                                                    if (lblContractorPhone != null) {
                                                                        missingId = R.id.lblPhone
                                                                        val lblPhone = ViewBindings.findChildViewById<TextView>(itemView, R.id.lblPhone)
                                                                        if (lblPhone != null) {
                                                                            missingId = R.id.lblPrice
                                                                            val lblPrice = ViewBindings.findChildViewById<TextView>(itemView, R.id.lblPrice)
                                                                            if (lblPrice != null) {
                                                                                missingId = R.id.lblTime
                                                                                val lblTime = ViewBindings.findChildViewById<TextView>(itemView, R.id.lblTime)
                                                                                if (lblTime != null) {
                                                                                    missingId = R.id.lil_button
                                                                                    val lilButtons = ViewBindings.findChildViewById<LinearLayout>(itemView, R.id.lil_button)
                                                                                    if (lilButtons != null) {
                                                                                        missingId = R.id.lil_contractor_name
                                                                                        val lilContractorName = ViewBindings.findChildViewById<LinearLayout>(itemView, R.id.lil_contractor_name)
                                                                                        if (lilContractorName != null) {
                                                                                            missingId = R.id.lil_contractor_phone
                                                                                            val lilContractorPhone = ViewBindings.findChildViewById<LinearLayout>(itemView, R.id.lil_contractor_phone)
                                                                                            if (lilContractorPhone != null) {
                                                                                                missingId = R.id.lil_hour
                                                                                                val lilHour = ViewBindings.findChildViewById<LinearLayout>(itemView, R.id.lil_hour)
                                                                                                if (lilHour != null) {
                                                                                                    missingId = R.id.lil_phone
                                                                                                    val lilPhone = ViewBindings.findChildViewById<LinearLayout>(itemView, R.id.lil_phone)
                                                                                                    if (lilPhone != null) {
                                                                                                        missingId = R.id.lilTime
                                                                                                        val lilTime = ViewBindings.findChildViewById<LinearLayout>(itemView, R.id.lilTime)
                                                                                                        if (lilTime != null) {
                                                                                                            missingId = R.id.linearLayout
                                                                                                            val linearLayout = ViewBindings.findChildViewById<LinearLayout>(itemView, R.id.linearLayout)
                                                                                                            if (linearLayout != null) {
                                                                                                                missingId = R.id.text_code
                                                                                                                val textCode = ViewBindings.findChildViewById<TextView>(itemView, R.id.text_code)
                                                                                                                if (textCode != null) {
                                                                                                                    missingId = R.id.textCompanyName
                                                                                                                    val textCompanyName = ViewBindings.findChildViewById<TextView>(itemView, R.id.textCompanyName)
                                                                                                                    if (textCompanyName != null) {
                                                                                                                        missingId = R.id.text_contractor_name
                                                                                                                        val textContractorName = ViewBindings.findChildViewById<TextView>(itemView, R.id.text_contractor_name)
                                                                                                                        if (textContractorName != null) {
                                                                                                                            missingId = R.id.text_contractor_phone
                                                                                                                            val textContractorPhone = ViewBindings.findChildViewById<TextView>(itemView, R.id.text_contractor_phone)
                                                                                                                            if (textContractorPhone != null) {
                                                                                                                                missingId = R.id.text_description
                                                                                                                                val textDescription = ViewBindings.findChildViewById<TextView>(itemView, R.id.text_description)
                                                                                                                                if (textDescription != null) {
                                                                                                                                    missingId = R.id.text_freight
                                                                                                                                    val textFreight = ViewBindings.findChildViewById<TextView>(itemView, R.id.text_freight)
                                                                                                                                    if (textFreight != null) {
                                                                                                                                        missingId = R.id.text_freight_min
                                                                                                                                        val textFreightMin = ViewBindings.findChildViewById<TextView>(itemView, R.id.text_freight_min)
                                                                                                                                        if (textFreightMin != null) {
                                                                                                                                            missingId = R.id.text_goods_type_name
                                                                                                                                            val textGoodsTypeName = ViewBindings.findChildViewById<TextView>(itemView, R.id.text_goods_type_name)
                                                                                                                                            if (textGoodsTypeName != null) {
                                                                                                                                                missingId = R.id.text_hour
                                                                                                                                                val textHour = ViewBindings.findChildViewById<TextView>(itemView, R.id.text_hour)
                                                                                                                                                if (textHour != null) {
                                                                                                                                                    missingId = R.id.text_phone
                                                                                                                                                    val textPhone = ViewBindings.findChildViewById<TextView>(itemView, R.id.text_phone)
                                                                                                                                                    if (textPhone != null) {
                                                                                                                                                        missingId = R.id.text_start_city
                                                                                                                                                        val textStartCity = ViewBindings.findChildViewById<TextView>(itemView, R.id.text_start_city)
                                                                                                                                                        if (textStartCity != null) {
                                                                                                                                                            missingId = R.id.text_start_state
                                                                                                                                                            val textStartState = ViewBindings.findChildViewById<TextView>(itemView, R.id.text_start_state)
                                                                                                                                                            if (textStartState != null) {
                                                                                                                                                                missingId = R.id.text_status
                                                                                                                                                                val textStatus = ViewBindings.findChildViewById<TextView>(itemView, R.id.text_status)
                                                                                                                                                                if (textStatus != null) {
                                                                                                                                                                    missingId = R.id.text_stop_city
                                                                                                                                                                    val textStopCity = ViewBindings.findChildViewById<TextView>(itemView, R.id.text_stop_city)
                                                                                                                                                                    if (textStopCity != null) {
                                                                                                                                                                        missingId = R.id.text_stop_state
                                                                                                                                                                        val textStopState = ViewBindings.findChildViewById<TextView>(itemView, R.id.text_stop_state)
                                                                                                                                                                        if (textStopState != null) {
                                                                                                                                                                            missingId = R.id.text_title_code
                                                                                                                                                                            val textTitleCode = ViewBindings.findChildViewById<TextView>(itemView, R.id.text_title_code)
                                                                                                                                                                            if (textTitleCode != null) {
                                                                                                                                                                                missingId = R.id.text_title_time
                                                                                                                                                                                val textTitleTime = ViewBindings.findChildViewById<TextView>(itemView, R.id.text_title_time)
                                                                                                                                                                                if (textTitleTime != null) {
                                                                                                                                                                                    missingId = R.id.text_vehicle_capacity
                                                                                                                                                                                    val textVehicleCapacity = ViewBindings.findChildViewById<TextView>(itemView, R.id.text_vehicle_capacity)
                                                                                                                                                                                    if (textVehicleCapacity != null) {
                                                                                                                                                                                        missingId = R.id.text_vehicle_type_name
                                                                                                                                                                                        val textVehicleTypeName = ViewBindings.findChildViewById<TextView>(itemView, R.id.text_vehicle_type_name)
                                                                                                                                                                                        if (textVehicleTypeName != null) {
                                                                                                                                                                                            missingId = R.id.text_weight
                                                                                                                                                                                            val textWeight = ViewBindings.findChildViewById<TextView>(itemView, R.id.text_weight)
                                                                                                                                                                                            if (textWeight != null) {
                                                                                                                                                                                                missingId = R.id.txtTime
                                                                                                                                                                                                val txtTime = ViewBindings.findChildViewById<TextView>(itemView, R.id.txtTime)
                                                                                                                                                                                                if (txtTime != null) {
                                                                                                                                                                                                    missingId = R.id.txv_count
                                                                                                                                                                                                    val txvCount = ViewBindings.findChildViewById<TextView>(itemView, R.id.txv_count)
                                                                                                                                                                                                    if (txvCount != null) {
                                                                                                                                                                                                        missingId = R.id.txv_packet
                                                                                                                                                                                                        val txvPacket = ViewBindings.findChildViewById<TextView>(itemView, R.id.txv_packet)
                                                                                                                                                                                                        if (txvPacket != null) {
                                                                                                                                                                                                            // Reached only when every lookup succeeded; the root
                                                                                                                                                                                                            // is cast to MaterialCardView, so the layout root
                                                                                                                                                                                                            // must be one or a ClassCastException follows, and
                                                                                                                                                                                                            // the arguments must follow
                                                                                                                                                                                                            // ItemAdaptiveBillBinding's constructor order.
                                                                                                                                                                                                            return BillViewHolder(ItemAdaptiveBillBinding(itemView as MaterialCardView, btnCompensationRequest, btnReject, btnShowDriver, btnSubmit, driverRecycler, layoutCompanyName, layoutDrivers, layoutMinPrice, lblPhone, lblPrice, lblTime, lilContractorName, lilContractorPhone, lilHour, lilPhone, lilTime, textCode, textCompanyName, textFreight, textGoodsTypeName, textPhone, textStartCity, textStartState, textStatus, textStopCity, textStopState, textVehicleTypeName, textWeight, txtTime, txvCount, txvPacket))
                                                                                                                                                                                                        }
                                                                                                                                                                                                    }
                                                                                                                                                                                                }
                                                                                                                                                                                            }
                                                                                                                                                                                        }
                                                                                                                                                                                    }
                                                                                                                                                                                }
                                                                                                                                                                            }
                                                                                                                                                                        }
                                                                                                                                                                    }
                                                                                                                                                                }
                                                                                                                                                            }
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Any null lookup falls through to here; getResourceName turns missingId into its
                // full resource name for the message.
                throw NullPointerException("Missing required view with ID: " + itemView.resources.getResourceName(missingId))
            }
            1 -> {
                val inflater = LayoutInflater.from(parent.context)
                val view = inflater.inflate(R.layout.item_drivers, parent, false)
                // ItemDriversBinding.bind performs its own child lookups on the inflated row.
                val bindingItemDriver = ItemDriversBinding.bind(view)
                DriverViewHolder(bindingItemDriver)
            }
            // The redress holder receives the raw inflated view, with no binding object in
            // between.
            2 -> {
                RedressViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_redress_details, parent, false)
                )
            }
            else -> {
                (data as ConcatAdapterController).onCreateViewHolder(parent, viewType)
            }
        }
    }
}
