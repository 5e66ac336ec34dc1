/*
 * Drives one RecyclerView list in any of nine modes, chosen by which constructor runs: the
 * constructor fixes viewType, and getItemCount, onCreateViewHolder and onBindViewHolder all branch
 * on it to pick the row layout, the holder class and the model class that each element of items is
 * cast to. Rows reach the adapter through setItems, updateItems, resetItems and clearItems, which
 * replace, append to or empty items; all of them except resetItems then call notifyDataSetChanged.
 * Binding copies model fields into the holder's views and attaches listener objects built from
 * this adapter, the row position and an action number that tells the buttons of one row apart.
 * host holds the object given to the constructor, except in the notification mode, where
 * onCreateViewHolder stores each new row binding in it. Modes whose constructor leaves the
 * lateinit items unset need one of the list methods to run before the RecyclerView first asks for
 * the count.
 */
package unnamed

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings

import com.google.android.material.card.MaterialCardView

import contractor.data.model.CompanyList
import contractor.data.model.KeyValuePair
import contractor.data.model.Notification
import contractor.data.model.RedressDataResponse
import contractor.dataModel.GetAgreementInCargoForContractor
import contractor.dataModel.GetFinishedInCargoForContractor
import contractor.dataModel.GetOfferInCargoForContractor
import contractor.tukabar.R
import contractor.widget.ExpandableTextView

import java.time.LocalDate
import java.time.format.DateTimeParseException
import java.util.ArrayList
import java.util.GregorianCalendar

/**
 * An instance keeps one mode for its whole life, because viewType is a val assigned only in the
 * constructors; showing a different kind of list takes a different adapter instance.
 */
class CargoListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Mode number set by the constructor: 0 CompanyListHost, 1 AgreementCargoHost, 2
     * FinishedCargoHost, 3 OfferCargoHost, 4 no host, 5 RedressListHost, 6 SpinnerHost, 7
     * CheckboxSpinnerHost, 8 VehicleSpinnerHost. It is not the per-row view type that RecyclerView
     * passes to onCreateViewHolder, and mode 8 is reached through the else branches of every when.
     */
    val viewType: Int
    /**
     * Holds rows of whichever model class the mode uses (CompanyList, the three cargo classes,
     * Notification, RedressDataResponse or KeyValuePair). Elements are cast at each use, so an
     * element of the wrong class fails only when its row is bound. The setter is private, so code
     * outside the adapter changes the list only through the list methods below.
     */
    lateinit var items: List<Any>
        private set
    /**
     * The object passed to the constructor; mode 7 asks it at every bind whether a row is checked.
     * Mode 4 has no host argument, and onCreateViewHolder assigns each new NotificationBinding
     * here, so in that mode it refers only to the most recently created row.
     */
    lateinit var host: Any

    /**
     * Mode 8 rows use the vehicle icon layout and show value and desc of each KeyValuePair; the
     * list starts empty, so the count is zero until setItems runs.
     */
    constructor(host: VehicleSpinnerHost) : super() {
        viewType = 8
        this.host = host
        items = emptyList()
    }

    /**
     * Mode 6: plain spinner rows of KeyValuePair, starting with an empty list.
     */
    constructor(host: SpinnerHost) : super() {
        viewType = 6
        this.host = host
        items = emptyList()
    }

    /**
     * Mode 7: KeyValuePair rows with a checkbox whose state is read from this host at every bind.
     */
    constructor(host: CheckboxSpinnerHost) : super() {
        viewType = 7
        this.host = host
        items = emptyList()
    }

    // Notification list; the binding is created in onCreateViewHolder
    constructor() : super() {
        // items starts as emptyList(), which is not an ArrayList, so in this mode updateItems and
        // clearItems, which cast to ArrayList, need an ArrayList given through setItems first.
        viewType = 4
        items = emptyList()
    }

    /**
     * Mode 5 leaves items unset; getItemCount casts it to ArrayList, so an ArrayList of
     * RedressDataResponse has to be supplied through setItems, updateItems or resetItems before
     * the list is laid out.
     */
    constructor(host: RedressListHost) : super() {
        viewType = 5
        this.host = host
    }

    /**
     * Mode 0 is the only constructor that installs a mutable ArrayList, so updateItems can append
     * pages and clearItems can empty it from the start.
     */
    constructor(host: CompanyListHost) : super() {
        viewType = 0
        this.host = host
        items = ArrayList<Any>()
    }

    /**
     * Mode 2, finished cargo rows. Modes 1, 2 and 3 leave items unset here; resetItems installs an
     * empty ArrayList of the matching cargo class, and in these modes updateItems replaces the
     * whole list.
     */
    constructor(host: FinishedCargoHost) : super() {
        viewType = 2
        this.host = host
    }
    /**
     * Mode 3: offer cargo rows, sharing the item_adaptive_bill layout with mode 1 but bound
     * through OfferHolder.
     */
    constructor(host: OfferCargoHost) : super() {
        viewType = 3
        this.host = host
    }
    /**
     * Mode 1: agreement cargo rows in the item_adaptive_bill layout, bound through
     * AgreementHolder.
     */
    constructor(host: AgreementCargoHost) : super() {
        viewType = 1
        this.host = host
    }

    /**
     * Modes 0 and 4 use the position as the item id, so row 5 has id 5, and a row's id changes
     * when rows before it are inserted or removed. Other modes keep the RecyclerView default,
     * which returns NO_ID.
     */
    override fun getItemId(position: Int): Long {
        return when (viewType) {
            0,4 -> {
                position.toLong()
            }
            else -> super.getItemId(position)
        }
    }

    /**
     * In modes 0 and 4 each position is its own view type (row 3 reports type 3), so a recycled
     * holder is reused only at the same position. All other modes return the default 0 for every
     * row. onCreateViewHolder ignores this value and picks the layout from viewType alone.
     */
    override fun getItemViewType(position: Int): Int {
        return when (viewType) {
            0,4 -> position
            else -> super.getItemViewType(position)
        }
    }

    /**
     * Every branch returns the size of items. Modes 1, 2, 3 and 5 first cast it to ArrayList, a
     * cast that checks only the list class at runtime and not the element type, so in those modes
     * items must be an ArrayList.
     */
    override fun getItemCount(): Int {
        return when (viewType) {
            0 -> items.size
            1 -> (items as ArrayList<GetAgreementInCargoForContractor>).size
            2 -> (items as ArrayList<GetFinishedInCargoForContractor>).size
            3 -> (items as ArrayList<GetOfferInCargoForContractor>).size
            4 -> items.size
            5 -> (items as ArrayList<RedressDataResponse>).size
            6 -> items.size
            7 -> items.size
            else -> items.size
        }
    }

    /**
     * Every branch does the same thing: it keeps the caller's list itself, not a copy, and redraws
     * every row. Because the reference is kept, a later clearItems, or an append through
     * updateItems outside modes 1 to 3, acts on the caller's own list object.
     */
    fun setItems(newItems: List<Any>) {
        when (viewType) {
            0 -> {
                items = newItems
                notifyDataSetChanged()
            }
            4-> {
                items = newItems
                notifyDataSetChanged()
            }
            6-> {
                items = newItems
                notifyDataSetChanged()
            }
            7-> {
                items = newItems
                notifyDataSetChanged()
            }
            else -> {
                items = newItems
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Modes 1, 2 and 3 treat the argument as the complete new list and swap it in. Every other
     * mode appends to the list already held, which must be an ArrayList: in mode 0 with 20
     * companies shown, passing 10 more leaves 30 rows. Both paths redraw all rows instead of
     * notifying only the inserted range.
     */
    fun updateItems(newItems: ArrayList<Any>) {
        when (viewType) {
            1 -> {
                items = newItems
                notifyDataSetChanged()
            }
            2 -> {
                items = newItems
                notifyDataSetChanged()
            }
            3 -> {
                items = newItems
                notifyDataSetChanged()
            }
            else -> {
                (items as ArrayList<Any>).addAll(newItems)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Gives items a fresh empty ArrayList of the mode's class and leaves the old list object
     * untouched. No notifyDataSetChanged runs here, so the RecyclerView sees the empty list only
     * at the next call that notifies, such as setItems or updateItems.
     */
    fun resetItems() {
        when (viewType) {
            1 -> {
                items = ArrayList<GetAgreementInCargoForContractor>()
            }
            2 -> {
                items = ArrayList<GetFinishedInCargoForContractor>()
            }
            3 -> {
                items = ArrayList<GetOfferInCargoForContractor>()
            }
            else -> {
                items = ArrayList<Any>()
            }
        }
    }

    /**
     * Empties the current list object in place and redraws. Since setItems, and updateItems in
     * modes 1 to 3, keep the caller's reference, the caller's own list is emptied as well;
     * resetItems is the variant that swaps in a new list instead.
     */
    fun clearItems() {
        when (viewType) {
            1 -> {
                (items as ArrayList<GetAgreementInCargoForContractor>).clear()
                notifyDataSetChanged()
            }
            2 -> {
                (items as ArrayList<GetFinishedInCargoForContractor>).clear()
                notifyDataSetChanged()
            }
            3 -> {
                (items as ArrayList<GetOfferInCargoForContractor>).clear()
                notifyDataSetChanged()
            }
            else -> {
                (items as ArrayList<Any>).clear()
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Inflates one row for the adapter's mode and ignores type. Each inflate passes attachToRoot
     * false, so the view takes the parent's layout params while RecyclerView attaches it itself
     * later.
     */
    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> CompanyHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_company, parent, false)
            )
            1 -> AgreementHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_adaptive_bill, parent, false)
            )
            2 -> FinishedHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_finished_in_cargo, parent, false)
            )
            3 -> OfferHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_adaptive_bill, parent, false)
            )
            4 -> {
                // Mode 4 looks up the row's views by hand instead of through a generated binding.
                // Each lookup runs only after the previous one succeeded, and missingId is
                // advanced just before each lookup, so it always names the view that was not
                // found.
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_message, parent, false)
                // id of the view that is looked up next, reported when it is missing
                var missingId = R.id.button_menu
                val buttonMenu = ViewBindings.findChildViewById<ImageButton>(view, R.id.button_menu)
                // Example: a layout that has button_menu and media but no text_content passes two
                // checks, leaves missingId at R.id.text_content and falls through to the throw,
                // whose message carries that resource name.
                if (buttonMenu != null) {
                    missingId = R.id.media
                    val media = ViewBindings.findChildViewById<ImageView>(view, R.id.media)
                    if (media != null) {
                        missingId = R.id.text_content
                        val textContent =
                            ViewBindings.findChildViewById<ExpandableTextView>(view, R.id.text_content)
                        if (textContent != null) {
                            missingId = R.id.text_subtitle
                            val textSubtitle = ViewBindings.findChildViewById<TextView>(view, R.id.text_subtitle)
                            if (textSubtitle != null) {
                                missingId = R.id.text_title
                                val textTitle = ViewBindings.findChildViewById<TextView>(view, R.id.text_title)
                                if (textTitle != null) {
                                    // host is replaced by the binding of the row just inflated.
                                    host = NotificationBinding(
                                        view as MaterialCardView,
                                        buttonMenu,
                                        media,
                                        textContent,
                                        textSubtitle,
                                        textTitle
                                    )
                                    // The holder is built from the binding's root card, and the
                                    // function returns here on success, so the throw below is
                                    // reached only when one of the five views is absent.
                                    return NotificationHolder((host as NotificationBinding).root)
                                }
                            }
                        }
                    }
                }
                // getResourceName turns the numeric id into its full package, type and entry name
                // for the message.
                throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(missingId)
                )
            }
            // Mode 5 rows use item_redress and are bound through RedressHolder.
            5 -> RedressHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_redress, parent, false)
            )
            // Modes 6, 7 and 8 each inflate their own spinner row layout; the final else, the icon
            // layout, also serves any viewType that no branch above matches.
            6 -> SpinnerHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_spinner, parent, false)
            )
            7 -> SpinnerCheckHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_spinner_checkbox, parent, false)
            )
            else -> SpinnerIconHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_spinner_icon_vehicle, parent, false)
            )
        }
    }

    /**
     * Binds the row at position for the adapter's mode. Each listener receives this adapter, the
     * position at bind time and a fixed action number. The list methods that notify redraw
     * everything with notifyDataSetChanged, so every row is rebound and its listeners are rebuilt
     * with current positions.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (viewType) {
            // Mode 0 company row; each field is read afresh from items[position] cast to
            // CompanyList.
            0 -> {
                val context = holder.itemView.context
                (holder as CompanyHolder).cityText.text =
                    (items[position] as CompanyList).cityName
                // ClickListener here takes the row's context, this adapter and the position; mode
                // 7 uses another constructor that takes the adapter, the position and the holder.
                holder.card.setOnClickListener(ClickListener(context, this, position))
                holder.addressText.text =
                    (items[position] as CompanyList).address
                // A null freight skips this assignment, so freightText keeps whatever it showed
                // before.
                if ((items[position] as CompanyList).freight != null)
                    holder.freightText.text = Formatters.priceFormat.format((items[position] as CompanyList).freight!!.toLong())

                holder.companyNameText.text =
                    (items [position] as CompanyList).companyName
                // The two action buttons differ only by action number, 0 for actionOne and 1 for
                // actionTwo; mobileButton gets a ButtonClickListener with action 0 and no
                // position.
                holder.actionOne.setOnClickListener(ActionListener(this, position, 0))
                holder.actionTwo.setOnClickListener(ActionListener(this, position, 1))
                holder.mobileButton.setOnClickListener(ButtonClickListener(0))
                // Status depends on isUse, then isReject. isUse 0 with isReject 1 shows one fixed
                // status and hides both actions. isUse 0 with any other isReject shows another and
                // makes both actions visible. isUse 1 and isUse 2 each show their own status and
                // hide both actions. Any other isUse value, including null, changes neither the
                // status nor the buttons.
                if ((items[position] as CompanyList).isUse == 0) {
                    if ((items[position] as CompanyList).isReject == 1) {
                        holder.statusText.text = "استعلام رد شده توسط کاربر"
                        holder.actionTwo.visibility = View.GONE
                        holder.actionOne.visibility = View.GONE
                        holder.mobileButton.text =
                            (items[position] as CompanyList).companyMobile
                    } else {
                        holder.statusText.text = "در انتظار تایید استعلام"
                        holder.actionTwo.visibility = View.VISIBLE
                        holder.actionOne.visibility = View.VISIBLE
                        holder.mobileButton.text =
                            (items[position] as CompanyList).companyMobile
                    }
                } else if ((items[position] as CompanyList).isUse == 1) {
                    // isUse 1 hides both action buttons but still writes companyMobile on
                    // mobileButton.
                    holder.statusText.text = "تایید استعلام شده"
                    holder.actionTwo.visibility = View.GONE
                    holder.actionOne.visibility = View.GONE
                    holder.mobileButton.text =
                        (items[position] as CompanyList).companyMobile
                } else if ((items[position] as CompanyList).isUse == 2) {
                    // This branch is the only status branch that does not write companyMobile, so
                    // mobileButton keeps its earlier text for isUse 2.
                    holder.statusText.text = "استعلام رد شده"
                    holder.actionTwo.visibility = View.GONE
                    holder.actionOne.visibility = View.GONE
                }
                // score!! throws NullPointerException when score is null, and the catch prints it.
                // The rating bar then keeps its earlier value, and scoreText is not written
                // because the exception comes first. With score 4 and numberScores 12, the bar
                // shows 4 and the text shows 12 followed by a fixed word.
                try {
                    holder.ratingBar.rating = (items[position] as CompanyList).score!!.toFloat()
                    holder.scoreText.text = "${(items[position] as CompanyList).numberScores} نظر "
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Mode 1 agreement row. detailsView, extraRow and bottomRow are hidden first;
            // bottomRow is shown again further down, while detailsView and extraRow stay hidden.
            1 -> {
                (holder as AgreementHolder).detailsView.visibility = View.GONE
                holder.extraRow.visibility = View.GONE
                holder.bottomRow.visibility = View.GONE
                // State names are wrapped in parentheses, so stateName X shows as (X); a null name
                // appears as the text null inside them, because string concatenation writes null
                // that way.
                holder.cityText.text = (items as ArrayList<GetAgreementInCargoForContractor>)[position].cityName
                holder.stateText.text =
                    "(" + (items as ArrayList<GetAgreementInCargoForContractor>)[position].stateName + ")"
                holder.targetCityText.text =
                    (items as ArrayList<GetAgreementInCargoForContractor>)[position].targetCityName
                holder.targetStateText.text =
                    "(" + (items as ArrayList<GetAgreementInCargoForContractor>)[position].targetStateName + ")"
                holder.loaderTypeText.text =
                    (items as ArrayList<GetAgreementInCargoForContractor>)[position].loaderType
                holder.goodTypeText.text =
                    (items as ArrayList<GetAgreementInCargoForContractor>)[position].goodType
                // Each price is formatted only when present. A null price clears the text, so a
                // recycled view shows no earlier row's price.
                if ((items as ArrayList<GetAgreementInCargoForContractor>)[position].maximumShippingPrice != null)
                    holder.maxPriceText.text =
                        Formatters.priceFormat.format((items as ArrayList<GetAgreementInCargoForContractor>)[position].maximumShippingPrice!!.toLong())
                else holder.maxPriceText.text = ""
                if ((items as ArrayList<GetAgreementInCargoForContractor>)[position].minimumShippingPrice != null)
                    holder.minPriceText.text =
                        Formatters.priceFormat.format((items as ArrayList<GetAgreementInCargoForContractor>)[position].minimumShippingPrice!!.toLong())
                else holder.minPriceText.text = ""
                holder.telText.text =
                    (items as ArrayList<GetAgreementInCargoForContractor>)[position].tel
                holder.cargoCodeText.text =
                    (items as ArrayList<GetAgreementInCargoForContractor>)[position].cargoCode
                holder.cargoCodeLabel.text = "کد بار"
                holder.suggestButton.text = "پیشنهاد ها"
                holder.priceLabelOne.visibility = View.GONE
                holder.priceLabelTwo.visibility = View.GONE

                // Action numbers for this row: 0 for the suggestions button, 1 for detailsView, 2
                // for the report button and 3 for the bottom row.
                holder.suggestButton.setOnClickListener(
                    AgreementActionListener(
                        this,
                        position,
                        0
                    )
                )

                holder.detailsView.setOnClickListener(
                    AgreementActionListener(
                        this,
                        position,
                        1
                    )
                )

                holder.reportButton.setOnClickListener(
                    AgreementActionListener(
                        this,
                        position,
                        2
                    )
                )
                // bottomRow, hidden at the top of this branch, is shown again here and gets action
                // 3, so it ends up visible on every bind.
                holder.bottomRow.visibility = View.VISIBLE
                holder.bottomRow.setOnClickListener(AgreementActionListener(this, position, 3))
                holder.suggestButton.visibility = View.VISIBLE
                holder.extraRowTwo.visibility = View.GONE
                // weight, carCount and packingName are written exactly as stored, with no
                // formatting.
                holder.weightText.text =
                    (items as ArrayList<GetAgreementInCargoForContractor>)[position].weight
                holder.carCountText.text =
                    (items as ArrayList<GetAgreementInCargoForContractor>)[position].carCount
                holder.packingText.text =
                    (items as ArrayList<GetAgreementInCargoForContractor>)[position].packingName
                // A date that does not match loadingDateFormatter makes LocalDate.parse throw
                // DateTimeParseException; its row is then hidden, as a missing date's is.
                try {
                    if ((items as ArrayList<GetAgreementInCargoForContractor>)[position].loadingDate != null) {
                        // The row is shown before parsing; the catch below hides it again if the
                        // date does not parse.
                        holder.dateRow.visibility = View.VISIBLE
                        val date = LocalDate.parse(
                            (items as ArrayList<GetAgreementInCargoForContractor>)[position].loadingDate,
                            DateFormats.loadingDateFormatter()
                        )
                        // GregorianCalendar counts months from 0 while LocalDate's monthValue
                        // counts from 1, so March, monthValue 3, becomes month 2; year and day
                        // pass unchanged.
                        val c = GregorianCalendar(
                            date.year,
                            date.monthValue - 1,
                            date.dayOfMonth
                        )
                        // PersianDateConverter takes the Gregorian calendar in convert, and its
                        // year, month and day fields are shown as year / month / day with a space
                        // on each side of every slash.
                        val persianCalendar = PersianDateConverter()
                        persianCalendar.convert(c)
                        holder.dateText.text =
                            "${persianCalendar.year} / ${persianCalendar.month} / ${persianCalendar.day}"
                        holder.dateLabel.text = "زمان بارگیری"
                    } else {
                        // With no loadingDate the row is hidden, and dateText keeps its earlier
                        // content.
                        holder.dateRow.visibility = View.GONE
                    }
                } catch (e: DateTimeParseException) {
                    // The parse failure is printed to standard output and logged at info level
                    // under the tag dateFormatter, and binding continues with the row hidden.
                    holder.dateRow.visibility = View.GONE
                    print(e.localizedMessage.toString())
                    Log.i("dateFormatter", e.message.toString())
                }
            }
            // Mode 2 finished row. extraRow and actionRow are hidden first, then actionRow is
            // shown again with its listener. Only the maximum price is bound in this branch.
            2 -> {
                (holder as FinishedHolder).extraRow.visibility = View.GONE
                holder.actionRow.visibility = View.GONE
                // City and state fields follow the same pattern as the agreement row, with state
                // names in parentheses.
                holder.cityText.text =
                    (items as ArrayList<GetFinishedInCargoForContractor>)[position].cityName
                holder.stateText.text =
                    "(" + (items as ArrayList<GetFinishedInCargoForContractor>)[position].stateName + ")"
                holder.targetCityText.text =
                    (items as ArrayList<GetFinishedInCargoForContractor>)[position].targetCityName
                holder.targetStateText.text =
                    "(" + (items as ArrayList<GetFinishedInCargoForContractor>)[position].targetStateName + ")"
                holder.loaderTypeText.text =
                    (items as ArrayList<GetFinishedInCargoForContractor>)[position].loaderType
                holder.goodTypeText.text =
                    (items as ArrayList<GetFinishedInCargoForContractor>)[position].goodType
                // A missing maximum price empties maxPriceText instead of leaving the old value in
                // place.
                if ((items as ArrayList<GetFinishedInCargoForContractor>)[position].maximumShippingPrice != null)
                    holder.maxPriceText.text =
                        Formatters.priceFormat.format((items as ArrayList<GetFinishedInCargoForContractor>)[position].maximumShippingPrice!!.toLong())
                else holder.maxPriceText.text = ""
                holder.telText.text =
                    (items as ArrayList<GetFinishedInCargoForContractor>)[position].tel
                holder.cargoCodeText.text =
                    (items as ArrayList<GetFinishedInCargoForContractor>)[position].cargoCode
                holder.cargoCodeLabel.text = "کد بار"
                holder.scoreButton.text = "ثبت امتیاز"
                holder.damageButton.text = "جبران خسارت"
                holder.priceLabelOne.visibility = View.GONE
                holder.priceLabelTwo.visibility = View.GONE

                // Action numbers for this row: 0 for the score button, 1 for the damage button and
                // 2 for the whole action row.
                holder.scoreButton.setOnClickListener(
                    FinishedActionListener(
                        this,
                        position,
                        0
                    )
                )

                holder.damageButton.setOnClickListener(
                    FinishedActionListener(
                        this,
                        position,
                        1
                    )
                )

                // actionRow was hidden at the top of this branch; making it visible here with
                // action 2 gives it the same visible state on every bind.
                holder.actionRow.visibility = View.VISIBLE
                holder.actionRow.setOnClickListener(FinishedActionListener(this, position, 2))
                holder.scoreButton.visibility = View.VISIBLE
                holder.damageButton.visibility =  View.VISIBLE
                // The first matching flag wins, checked in this order: vanet, kamyoonet, khavar or
                // nohsadoYazdah, tak, joft, tereily. A flag counts only when it equals the string
                // "1", and a null never matches. When none match, vehicleTypeText is cleared.
                when {
                    (items as ArrayList<GetFinishedInCargoForContractor>)[position].vanet.equals("1") -> {
                        holder.vehicleTypeText.text = "وانت"
                        when {
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].kafi.equals("1") -> {}
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].otaghDar.equals("1") -> {}
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].baghalDar.equals("1") -> {}
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].compressi.equals("1") -> {}
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].mosaghafChadori.equals(
                                "1"
                            ) -> {}
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].mosaghafFelezi.equals(
                                "1"
                            ) -> {}
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].yakhchalDar.equals(
                                "1"
                            ) -> {}
                        }
                    }
                    (items as ArrayList<GetFinishedInCargoForContractor>)[position].kamyoonet.equals("1") -> {
                        // Example: vanet "0", kamyoonet "1" and tereily "1" stops at this branch,
                        // so the kamyoonet label shows and tereily is never tested.
                        holder.vehicleTypeText.text = "کامیونت 2 تا 3 تن"
                        when {
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].kafi.equals("1") -> {}
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].otaghDar.equals("1") -> {}
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].baghalDar.equals("1") -> {}
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].compressi.equals("1") -> {}
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].mosaghafChadori.equals(
                                "1"
                            ) -> {}
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].mosaghafFelezi.equals(
                                "1"
                            ) -> {}
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].yakhchalDar.equals(
                                "1"
                            ) -> {}
                        }
                    }
                    (items as ArrayList<GetFinishedInCargoForContractor>)[position].khavar.equals("1") ||
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].nohsadoYazdah.equals(
                                "1"
                            ) -> {
                        // khavar and nohsadoYazdah share one label; either flag equal to "1"
                        // selects it.
                        holder.vehicleTypeText.text = "کامیون 4 تا 5 تن"
                        when {
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].kafi.equals("1") -> {}
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].otaghDar.equals("1") -> {}
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].baghalDar.equals("1") -> {}
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].compressi.equals("1") -> {}
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].mosaghafChadori.equals(
                                "1"
                            ) -> {}
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].mosaghafFelezi.equals(
                                "1"
                            ) -> {}
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].yakhchalDar.equals(
                                "1"
                            ) -> {}
                        }
                    }
                    (items as ArrayList<GetFinishedInCargoForContractor>)[position].tak.equals("1") -> {
                        holder.vehicleTypeText.text = "کامیون تا 10 تن"
                        when {
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].kafi.equals("1") -> {}

                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].otaghDar.equals("1") -> {}
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].baghalDar.equals("1") -> {}
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].compressi.equals("1") -> {}
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].mosaghafChadori.equals(
                                "1"
                            ) -> {}
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].mosaghafFelezi.equals(
                                "1"
                            ) -> {}
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].bonker.equals("1") -> {}
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].tunker.equals("1") -> {}
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].yakhchalDar.equals(
                                "1"
                            ) -> {}
                        }
                    }
                    (items as ArrayList<GetFinishedInCargoForContractor>)[position].joft.equals("1") -> {
                        // joft is tested only after tak, so a row with both flags set to "1" gets
                        // the tak label.
                        holder.vehicleTypeText.text = "کامیون تا 15 تن"
                        when {
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].kafi.equals("1") -> {}

                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].otaghDar.equals("1") -> {}
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].baghalDar.equals("1") -> {}
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].compressi.equals("1") -> {}
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].mosaghafChadori.equals(
                                "1"
                            ) -> {}
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].mosaghafFelezi.equals(
                                "1"
                            ) -> {}
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].bonker.equals("1") -> {}
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].bonker.equals("1") -> {}
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].yakhchalDar.equals(
                                "1"
                            ) -> {}
                        }
                    }
                    (items as ArrayList<GetFinishedInCargoForContractor>)[position].tereily.equals("1") -> {
                        // tereily is the last flag tested; when it does not match either, the else
                        // below clears the text.
                        holder.vehicleTypeText.text = "کامیون تا 28 تن"
                        when {
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].kafi.equals("1") -> {}
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].otaghDar.equals("1") -> {}
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].baghalDar.equals("1") -> {}
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].compressi.equals("1") -> {}
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].mosaghafChadori.equals(
                                "1"
                            ) -> {}
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].mosaghafFelezi.equals(
                                "1"
                            ) -> {}
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].kamarShekan.equals(
                                "1"
                            ) -> {}
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].bonker.equals("1") -> {}
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].tunker.equals("1") -> {}
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].yakhchalDar.equals(
                                "1"
                            ) -> {}
                        }
                    }
                    else -> holder.vehicleTypeText.text = ""
                }
                // These three fields are written whether or not any vehicle flag matched.
                holder.weightText.text =
                    (items as ArrayList<GetFinishedInCargoForContractor>)[position].weight
                holder.carCountText.text =
                    (items as ArrayList<GetFinishedInCargoForContractor>)[position].carCount
                holder.packingText.text =
                    (items as ArrayList<GetFinishedInCargoForContractor>)[position].packingName
                // As in the agreement list, a date that does not parse hides the date row.
                try {
                    if ((items as ArrayList<GetFinishedInCargoForContractor>)[position].loadingDate != null) {
                        holder.dateRow.visibility = View.VISIBLE
                        val date = LocalDate.parse(
                            (items as ArrayList<GetFinishedInCargoForContractor>)[position].loadingDate,
                            DateFormats.loadingDateFormatter()
                        )
                        // Same zero-based month shift as in the agreement branch: monthValue 12
                        // becomes month 11.
                        val c = GregorianCalendar(
                            date.year,
                            date.monthValue - 1,
                            date.dayOfMonth
                        )
                        val persianCalendar = PersianDateConverter()
                        persianCalendar.convert(c)
                        holder.dateText.text =
                            "${persianCalendar.year} / ${persianCalendar.month} / ${persianCalendar.day}"
                        holder.dateLabel.text = "زمان بارگیری"
                    } else {
                        holder.dateRow.visibility = View.GONE
                    }
                } catch (e: DateTimeParseException) {
                    holder.dateRow.visibility = View.GONE
                    print(e.localizedMessage.toString())
                    Log.i("dateFormatter", e.message.toString())
                }
            }
            // Mode 3 offer row. topRow and bottomRow are hidden first; bottomRow is shown again
            // below with action 2, while topRow, trailerRow and priceLabelThree stay hidden.
            3 -> {
                (holder as OfferHolder).topRow.visibility = View.GONE
                holder.bottomRow.visibility = View.GONE
                holder.topRow.visibility = View.GONE
                // City and state fields are bound the same way as in the agreement row, with state
                // names in parentheses.
                holder.cityText.text = (items as ArrayList<GetOfferInCargoForContractor>)[position].cityName
                holder.stateText.text =
                    "(" + (items as ArrayList<GetOfferInCargoForContractor>)[position].stateName + ")"
                holder.targetCityText.text =
                    (items as ArrayList<GetOfferInCargoForContractor>)[position].targetCityName
                holder.targetStateText.text =
                    "(" + (items as ArrayList<GetOfferInCargoForContractor>)[position].targetStateName + ")"
                holder.loaderTypeText.text =
                    (items as ArrayList<GetOfferInCargoForContractor>)[position].loaderType
                holder.goodTypeText.text =
                    (items as ArrayList<GetOfferInCargoForContractor>)[position].goodType
                // Each price is formatted only when present and emptied otherwise, as in mode 1.
                if ((items as ArrayList<GetOfferInCargoForContractor>)[position].maximumShippingPrice != null)
                    holder.maxPriceText.text =
                        Formatters.priceFormat.format((items as ArrayList<GetOfferInCargoForContractor>)[position].maximumShippingPrice!!.toLong())
                else holder.maxPriceText.text = ""
                if ((items as ArrayList<GetOfferInCargoForContractor>)[position].minimumShippingPrice != null)
                    holder.minPriceText.text =
                        Formatters.priceFormat.format((items as ArrayList<GetOfferInCargoForContractor>)[position].minimumShippingPrice!!.toLong())
                else holder.minPriceText.text = ""
                holder.telText.text =
                    (items as ArrayList<GetOfferInCargoForContractor>)[position].tel
                holder.cargoCodeText.text =
                    (items as ArrayList<GetOfferInCargoForContractor>)[position].cargoCode
                holder.cargoCodeLabel.text = "کد بار"
                holder.suggestButton.text = "پیشنهاد ها"
                holder.priceLabelOne.visibility = View.GONE
                holder.priceLabelTwo.visibility = View.GONE

                // Action numbers for this row: 0 for the suggestions button, 1 for the report
                // button and 2 for the bottom row.
                holder.suggestButton.setOnClickListener(
                    OfferActionListener(
                        this,
                        position,
                        0
                    )
                )

                holder.reportButton.setOnClickListener(
                    OfferActionListener(
                        this,
                        position,
                        1
                    )
                )
                // bottomRow, hidden at the top of this branch, is shown again here, so it is
                // visible on every bind.
                holder.bottomRow.visibility = View.VISIBLE
                holder.bottomRow.setOnClickListener(OfferActionListener(this, position, 2))
                holder.suggestButton.visibility = View.VISIBLE
                holder.priceLabelThree.visibility = View.GONE
                holder.reportButton.visibility = View.VISIBLE
                // Vehicle type uses the same order as the finished list (vanet, kamyoonet, khavar
                // or nohsadoYazdah, tak, joft, tereily), and the first flag that passes wins. Each
                // flag is tested through TextReplacer.isOne instead of equals("1"). When none
                // passes, the text is cleared, so a recycled view shows no earlier vehicle type.
                when {
                    TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].vanet) -> {
                        holder.vehicleTypeText.text = "وانت"
                        when {
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].kafi) -> {}
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].otaghDar) -> {}
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].baghalDar) -> {}
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].compressi) -> {}
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].mosaghafChadori) -> {}
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].mosaghafFelezi) -> {}
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].yakhchalDar) -> {}
                        }
                    }
                    TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].kamyoonet) -> {
                        holder.vehicleTypeText.text = "کامیونت 2 تا 3 تن"
                        when {
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].kafi) -> {}
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].otaghDar) -> {}
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].baghalDar) -> {}
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].compressi) -> {}
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].mosaghafChadori) -> {}
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].mosaghafFelezi) -> {}
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].yakhchalDar) -> {}
                        }
                    }
                    // Either of these two flags selects the same label.
                    TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].khavar) ||
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].nohsadoYazdah) -> {
                        holder.vehicleTypeText.text = "کامیون 4 تا 5 تن"
                        when {
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].kafi) -> {}
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].otaghDar) -> {}
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].baghalDar) -> {}
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].compressi) -> {}
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].mosaghafChadori) -> {}
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].mosaghafFelezi) -> {}
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].yakhchalDar) -> {}
                        }
                    }
                    // tak is checked before joft and tereily, so a row with several of these flags
                    // set gets the tak label.
                    TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].tak) -> {
                        holder.vehicleTypeText.text = "کامیون تا 10 تن"
                        when {
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].kafi) -> {}

                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].otaghDar) -> {}
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].baghalDar) -> {}
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].compressi) -> {}
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].mosaghafChadori) -> {}
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].mosaghafFelezi) -> {}
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].bonker) -> {}
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].tunker) -> {}
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].yakhchalDar) -> {}
                        }
                    }
                    TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].joft) -> {
                        holder.vehicleTypeText.text = "کامیون تا 15 تن"
                        when {
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].kafi) -> {}

                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].otaghDar) -> {}
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].baghalDar) -> {}
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].compressi) -> {}
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].mosaghafChadori) -> {}
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].mosaghafFelezi) -> {}
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].bonker) -> {}
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].bonker) -> {}
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].yakhchalDar) -> {}
                        }
                    }
                    TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].tereily) -> {
                        holder.vehicleTypeText.text = "کامیون تا 28 تن"
                        when {
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].kafi) -> {}
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].otaghDar) -> {}
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].baghalDar) -> {}
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].compressi) -> {}
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].mosaghafChadori) -> {}
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].mosaghafFelezi) -> {}
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].kamarShekan) -> {}
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].bonker) -> {}
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].tunker) -> {}
                            TextReplacer.isOne((items as ArrayList<GetOfferInCargoForContractor>)[position].yakhchalDar) -> {}
                        }
                    }
                    else -> holder.vehicleTypeText.text = ""
                }
                // trailerRow is hidden on every offer row.
                holder.trailerRow.visibility = View.GONE
                holder.weightText.text =
                    (items as ArrayList<GetOfferInCargoForContractor>)[position].weight
                holder.carCountText.text =
                    (items as ArrayList<GetOfferInCargoForContractor>)[position].carCount
                holder.packingText.text =
                    (items as ArrayList<GetOfferInCargoForContractor>)[position].packingName
                // As in modes 1 and 2, a null loadingDate hides the date row, and a date that
                // fails to parse is logged under dateFormatter, printed, and hides the row from
                // the catch.
                try {
                    if ((items as ArrayList<GetOfferInCargoForContractor>)[position].loadingDate != null) {
                        holder.dateRow.visibility = View.VISIBLE
                        // The parsed date goes through the same zero-based month shift and
                        // calendar conversion as in the other cargo branches.
                        val date = LocalDate.parse(
                            (items as ArrayList<GetOfferInCargoForContractor>)[position].loadingDate,
                            DateFormats.loadingDateFormatter()
                        )
                        val c = GregorianCalendar(
                            date.year,
                            date.monthValue - 1,
                            date.dayOfMonth
                        )
                        val persianCalendar = PersianDateConverter()
                        persianCalendar.convert(c)
                        holder.dateText.text =
                            "${persianCalendar.year} / ${persianCalendar.month} / ${persianCalendar.day}"
                        holder.dateLabel.text = "زمان بارگیری"
                    } else {
                        holder.dateRow.visibility = View.GONE
                    }
                } catch (e: DateTimeParseException) {
                    holder.dateRow.visibility = View.GONE
                    Log.i("dateFormatter", e.message.toString())
                    print(e.localizedMessage.toString())
                }
            }
            4-> {
                // The views come from the holder's own binding, not from host (the last one made).
                val binding = (holder as NotificationHolder).binding
                // The title is written as it is; a null title leaves the view empty, since
                // TextView shows null text as nothing.
                binding.textTitle.text =
                    (items[position] as Notification).title

                // An empty or null message hides textContent. The check is repeated just below,
                // and there the non-empty case also sets VISIBLE, so a view hidden by an earlier
                // bind shows again.
                if (!(items[position] as Notification).message.isNullOrEmpty())
                    binding.textContent.text =
                        (items[position] as Notification).message
                else
                    binding.textContent.visibility = View.GONE

                // Example: message "" leaves textContent GONE; a message "hi" makes it VISIBLE and
                // shows hi.
                if (!(items[position] as Notification).message.isNullOrEmpty()) {
                    binding.textContent.visibility = View.VISIBLE
                    binding.textContent.text =
                        (items[position] as Notification).message
                } else
                    binding.textContent.visibility = View.GONE

                // The subtitle is built from createdAt's first 10 characters through
                // toFormat. Only ClassNotFoundException is caught, and it leaves the subtitle
                // unchanged.
                try {
                    binding.textSubtitle.text =
                        (items [position] as Notification).createdAt?.take(10).toFormat()
                } catch (e: ClassNotFoundException) {
                    print(e.localizedMessage)
                }
                // message is written once more after the subtitle, so textContent always ends
                // holding the current message, even when it is hidden; a null message leaves it
                // empty.
                binding.textContent.text = (items[position] as Notification).message
                // The menu button is hidden on every notification row.
                binding.buttonMenu.visibility = View.GONE
            }
            // Mode 5 redress row, read from items cast to ArrayList of RedressDataResponse.
            5 -> {
                (holder as RedressHolder).cityText.text =
                    (items as ArrayList<RedressDataResponse>)[position].cityName
                // Unlike modes 1 to 3, state names get a space inside the parentheses, so
                // stateName X shows as ( X ).
                holder.stateText.text =
                    "( " + (items as ArrayList<RedressDataResponse>)[position].stateName + " )"
                holder.targetCityText.text =
                    (items as ArrayList<RedressDataResponse>)[position].targetCityName
                holder.targetStateText.text =
                    "( " + (items as ArrayList<RedressDataResponse>)[position].targetStateName + " )"
                // descriptionRedress is written as it is, with no length limit or fallback.
                holder.descriptionText.text =
                    (items as ArrayList<RedressDataResponse>)[position].descriptionRedress
                // A null price is shown as a formatted zero instead of an empty field.
                if ((items as ArrayList<RedressDataResponse>)[position].price != null)
                    holder.priceText.text = Formatters.priceFormat.format((items as ArrayList<RedressDataResponse>)[position].price!!.toLong())
                else
                    holder.priceText.text = Formatters.priceFormat.format(0L)
                // A null redressCode shows as "0"; any other value is shown through toString.
                holder.codeText.text = ((items as ArrayList<RedressDataResponse>)[position].redressCode ?: "0").toString()
                holder.codeLabel.text = "کد بار"
                // The single button gets SpinnerItemListener with action 0; modes 6 and 8 use the
                // same listener class with actions 1 and 2.
                holder.button.setOnClickListener(SpinnerItemListener(this, position, 0))
            }
            // Mode 6 spinner row: only the label text comes from the KeyValuePair.
            6 -> {
                (holder as SpinnerHolder).textView.text = (items[position] as KeyValuePair).value
                // The whole row is clickable, with action 1.
                holder.itemView.setOnClickListener(SpinnerItemListener(this,position, 1))
                try {
                    // Every row gets the checked drawable as its background; an exception while
                    // setting it is printed, and binding continues.
                    holder.background.setBackgroundResource(R.drawable.checked)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Mode 7 check row.
            7 -> {
                // This bare cast smart-casts holder to SpinnerCheckHolder for the lines below and
                // throws ClassCastException if it is another holder class.
                holder as SpinnerCheckHolder
                holder.textView.text = (items[position] as KeyValuePair).value
                // Row clicks and checkbox changes both receive the holder as well as the position.
                holder.itemView.setOnClickListener(ClickListener(this, position, holder))
                holder.checkBox.setOnCheckedChangeListener(CheckChangeListener(this, position, holder))
                // The checked state comes from the host, not from the holder, so a recycled
                // checkbox is reset for its new row. Its listener is attached above, before this
                // assignment, so when the new state differs from the recycled one,
                // CheckChangeListener runs for this position during binding.
                holder.checkBox.isChecked = (host as CheckboxSpinnerHost).isChecked(items[position] as KeyValuePair)
            }
            else -> {
                (holder as SpinnerIconHolder).textView.text = (items[position] as KeyValuePair).value
                // Mode 8 shows both value and desc of the KeyValuePair; a null desc leaves
                // descText empty.
                holder.descText.text = (items[position] as KeyValuePair).desc
                // A row click uses action 2.
                holder.itemView.setOnClickListener(SpinnerItemListener(this, position, 2))
                // As in mode 6, the icon background is set to the checked drawable on every row,
                // and any exception is printed and otherwise ignored.
                try {
                    holder.iconView.setBackgroundResource(R.drawable.checked)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

}
