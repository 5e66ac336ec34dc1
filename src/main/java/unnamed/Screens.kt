/*
 * Screens built on one base fragment. Each screen collects a view model's results on the view's
 * lifecycle, shows refusals as toasts, and routes row actions to other screens by a Screen key and
 * a Bundle. List screens inflate fragment_list through RecyclerFragment, whose binding exists only
 * between onCreateView and onDestroyView. They then observe LiveData from a fragment-scoped view
 * model before asking it to load. Cargo codes travel between screens in bundles under CARGO_CODE
 * and ZONE.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import contractor.data.model.CompanyList
import contractor.data.model.HomeResponse
import contractor.data.model.Notification
import contractor.data.model.Page
import contractor.data.remote.ApiResult
import contractor.dataModel.GetAgreementInCargoForContractor
import contractor.dataModel.GetFinishedInCargoForContractor
import contractor.dataModel.GetOfferInCargoForContractor
import contractor.tukabar.R
import contractor.ui.view.activity.CommentsActivity
import contractor.ui.view.fragment.Key
import contractor.ui.view.fragment.LoadFragment
import contractor.ui.view.fragment.Screen
import contractor.ui.view.fragment.pokeActivity
import contractor.ui.viewModel.AuthViewModel
import contractor.ui.viewModel.CargoViewModel
import contractor.ui.viewModel.HomeViewModel
import contractor.ui.viewModel.MessagesViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/** The screens' shared parts: the account check and the errors of a view model's requests. */
open class BaseFragment : Fragment() {
    /** Loads the user's profile and hands each result to ApiResultHandler(this, type). */
    protected fun checkAccount(viewModel: AuthViewModel, type: Int) {
        val handler = ApiResultHandler(this, type)
        // lifecycleScope runs on Dispatchers.Main.immediate, so this collector starts before
        // loadProfile is called. It is cancelled with the view, so each recreated view starts its
        // own.
        viewLifecycleOwner.lifecycleScope.launch { viewModel.profileResult.collect(handler) }
        viewModel.loadProfile()
    }

    /** Shows a refused request as "#code: message" and a lost connection as its message. */
    protected fun showErrors(results: Flow<ApiResult>) = viewLifecycleOwner.lifecycleScope.launch {
        // Loading and success results fall through the when and are ignored here.
        results.collect {
            when (it) {
                is ErrorResult -> requireContext().showToast("#${it.code}: ${it.message}")
                is ConnectionErrorResult -> requireContext().showToast(getString(R.string.connection_error))
            }
        }
    }

    /**
     * When pokeActivity() gives null, nothing opens and the call returns null.
     */
    protected fun open(screen: Screen, bundle: Bundle?) =
        pokeActivity()?.inject(src = this, desKey = Key.SrcKey, desVal = screen, bundle = bundle)

    protected fun RecyclerView.show(adapter: RecyclerView.Adapter<*>) {
        // Each call installs a new LinearLayoutManager along with the adapter.
        layoutManager = LinearLayoutManager(context)
        this.adapter = adapter
    }
}

/** fragment_list's views. */
class ListBinding(val root: View) {
    /**
     * The views are looked up once, when the binding is made from the inflated root.
     */
    val title: TextView = root.findViewById(R.id.text_title)
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
}

/** A screen that is a titled list. */
abstract class RecyclerFragment : BaseFragment() {
    private var binding: ListBinding? = null

    /**
     * Throws outside the span from onCreateView to onDestroyView, so subclasses call it in
     * onViewCreated and in callbacks tied to viewLifecycleOwner.
     */
    fun requireBinding() = binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ListBinding(inflater.inflate(R.layout.fragment_list, container, false)).also { binding = it }.root

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the old view hierarchy go while the fragment itself stays
        // alive.
        binding = null
    }
}

/** The kinds of cargo the user may register; the register button opens the cargo form for the chosen one. */
class HomeFragment : BaseFragment() {
    private val authViewModel: AuthViewModel by viewModels()
    private val viewModel: HomeViewModel by viewModels()
    /**
     * An empty HomeResponse until the first value of viewModel.home arrives.
     */
    var data = HomeResponse()
    val items get() = data.items
    /**
     * Index into items of the chosen kind. Radio button ids are this index + 1; for example, the
     * third kind (index 2) has id 3.
     */
    var selectedPosition = 0
    var isFirstShow = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        checkAccount(authViewModel, 4)
        val kinds = view.findViewById<RadioGroup>(R.id.kinds)
        viewModel.home.observe(viewLifecycleOwner) { home ->
            data = home
            kinds.removeAllViews()
            home.items.forEachIndexed { i, item -> kinds.addView(RadioButton(context).apply { id = i + 1; text = item.value }) }
            // Each new list rebuilds the buttons and re-checks the kind chosen before, or the
            // first kind by default.
            kinds.check(selectedPosition + 1)
        }
        // Maps a checked id back to its index: id 3 gives 2.
        kinds.setOnCheckedChangeListener { _, id -> selectedPosition = id - 1 }
        view.findViewById<View>(R.id.btn_submit).setOnClickListener(ClickRouter(this, 12))
        viewModel.load()
    }

    /**
     * Shows the new cargo's code in a message dialog.
     */
    fun onCargoRegistered(cargoCode: String) =
        MessageDialog(requireContext(), getString(R.string.cargo_registered), getString(R.string.cargo_code_is, cargoCode)).show()
}

/** The user's cargos on offer, then those in agreement, in one list; the rows' actions open the screens they name. */
class NewCargoFragment : RecyclerFragment(), AgreementCargoHost, OfferCargoHost {
    private val authViewModel: AuthViewModel by viewModels()
    private val viewModel: CargoViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        checkAccount(authViewModel, 5)
        showErrors(viewModel.results)
        requireBinding().title.setText(R.string.new_cargo)
        // The cast picks which CargoListAdapter constructor runs. The fragment implements both
        // host interfaces, so without the cast the call would be ambiguous.
        val offers = CargoListAdapter(this as OfferCargoHost).apply { resetItems() }
        val agreements = CargoListAdapter(this as AgreementCargoHost).apply { resetItems() }
        // Offers form the first part of the combined list and agreements follow them.
        requireBinding().recyclerView.show(MultiViewAdapter(listOf(offers, agreements)))
        // Each LiveData updates only its own part, so the two loads may finish in either order.
        viewModel.offers.observe(viewLifecycleOwner) { offers.updateItems(it) }
        viewModel.agreements.observe(viewLifecycleOwner) { agreements.updateItems(it) }
        viewModel.loadOffers()
        viewModel.loadAgreements()
    }

    /**
     * Action 0 opens the inquiries, 1 the load details and 2 the bill note. Any other value opens
     * the bill form with the same code and state name.
     */
    override fun onAgreementAction(item: GetAgreementInCargoForContractor, action: Int) {
        when (action) {
            0 -> open(Screen.Inquiries, bundleOf(CARGO_CODE to item.cargoCode))
            1 -> open(Screen.Load, LoadFragment.bundleOf(item))
            2 -> open(Screen.BillNote, bundleOf(CARGO_CODE to item.cargoCode, ZONE to item.stateName))
            else -> open(Screen.BillForm, bundleOf(CARGO_CODE to item.cargoCode, ZONE to item.stateName))
        }
    }

    /**
     * Action 0 opens the inquiries and 1 the bill note; any other value opens the bill review.
     */
    override fun onOfferAction(item: GetOfferInCargoForContractor, action: Int) {
        when (action) {
            0 -> open(Screen.Inquiries, bundleOf(CARGO_CODE to item.cargoCode))
            1 -> open(Screen.BillNote, bundleOf(CARGO_CODE to item.cargoCode, ZONE to item.stateName))
            else -> open(Screen.BillReview, bundleOf(CARGO_CODE to item.cargoCode))
        }
    }
}

/** The user's finished cargos: score them, ask for compensation, see their details. */
class CargoHistoryFragment : RecyclerFragment(), FinishedCargoHost {
    private val authViewModel: AuthViewModel by viewModels()
    private val viewModel: CargoViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        checkAccount(authViewModel, 6)
        showErrors(viewModel.results)
        requireBinding().title.setText(R.string.finished_cargo)
        val adapter = CargoListAdapter(this as FinishedCargoHost).apply { resetItems() }
        requireBinding().recyclerView.show(adapter)
        viewModel.finished.observe(viewLifecycleOwner) { adapter.updateItems(it) }
        viewModel.loadFinished()
    }

    /**
     * Action 0 starts CommentsActivity with the cargo code as an extra, 1 opens the bill request,
     * and any other value opens the load details.
     */
    override fun onFinishedAction(item: GetFinishedInCargoForContractor, action: Int) {
        when (action) {
            0 -> startActivity(Intent(requireContext(), CommentsActivity::class.java).putExtra(CARGO_CODE, item.cargoCode))
            1 -> open(Screen.BillRequest, bundleOf(CARGO_CODE to item.cargoCode))
            else -> open(Screen.Load, LoadFragment.bundleOf(item))
        }
    }
}

/** The companies' answers to one cargo's inquiry: accept or refuse each, call the company, see it. */
class InquiriesFragment : RecyclerFragment(), CompanyListHost {
    private val viewModel: CargoViewModel by viewModels()
    /**
     * Read from the arguments on every use. requireArguments throws when there are no arguments,
     * and the !! throws when the code is absent.
     */
    private val cargoCode get() = requireArguments().getString(CARGO_CODE)!!

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        showErrors(viewModel.results)
        requireBinding().title.text = getString(R.string.inquiries_of, cargoCode)
        val adapter = CargoListAdapter(this as CompanyListHost)
        requireBinding().recyclerView.show(adapter)
        // Each delivery replaces the whole list, so a row's new status appears only when the view
        // model delivers a new list.
        viewModel.inquiries.observe(viewLifecycleOwner) { adapter.setItems(it) }
        viewModel.loadInquiries(cargoCode)
    }

    override fun answerInquiry(inquiry: CompanyList, accept: Boolean) {
        viewModel.answer(cargoCode, inquiry, accept)
    }

    /**
     * listOfNotNull leaves out a null city, address or mobile instead of printing it, and the rest
     * go on separate lines. A null name gives an empty title.
     */
    override fun showCompany(context: Context, company: CompanyList) = MessageDialog(
        context, company.companyName.orEmpty(),
        listOfNotNull(company.cityName, company.address, company.companyMobile).joinToString("\n")
    ).show()
}

/** The user's notifications. */
class MessagesFragment : RecyclerFragment() {
    private val viewModel: MessagesViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireBinding().title.setText(R.string.messages)
        val adapter = CargoListAdapter()
        requireBinding().recyclerView.show(adapter)
        showErrors(viewModel.resultState)
        val scrollToTop = ApiResultHandler(this, 8)
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.resultState.collect {
                if (it is SuccessResult) {
                    // The data is cast to a page of notifications; a null page body gives an empty
                    // list.
                    adapter.setItems((it.data as Page<Notification>).data.orEmpty())
                    // Runs only after the adapter has the new rows.
                    scrollToTop.emit(true)
                }
            }
        }
        // Asks for page 1; results arrive through resultState, which is collected above.
        viewModel.load(1)
    }
}

const val CARGO_CODE = "cargoCode"
/**
 * Bundle key under which the rows' stateName is passed to the bill screens.
 */
const val ZONE = "zoneId"
