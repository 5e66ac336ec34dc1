/*
 * Registers a cargo through a dialog form and its view holder. On view creation it shows the
 * layout of the chosen mode, attaches price formatting, routes every button through
 * FormButtonListener with an action number, fills the pickers from the view model's pick lists and
 * collects the registration result. The public methods onDatePicked, onCargoSubmitted and
 * registerCargo are called from outside this class and need the view to exist. A success hands the
 * new cargo code to the callback and closes the dialog; any final result enables submit again.
 */
package unnamed

import android.icu.util.Calendar
import android.icu.util.ULocale
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import contractor.data.model.KeyValuePair
import contractor.tukabar.R
import contractor.ui.viewModel.CargoFormViewModel
import contractor.widget.PriceTextWatcher
import contractor.widget.SearchableSpinner
import contractor.widget.SearchableSpinnerCheckbox
import contractor.widget.SearchableSpinnerCity
import contractor.widget.SearchableSpinnerIconsVehicle
import kotlinx.coroutines.launch
import java.time.Instant
import java.time.ZoneId
import java.util.Locale

/** fragment_cargo_form's views. */
class CargoFormBinding(val root: View) {
    val fleetCountInput: EditText = root.findViewById(R.id.fleetCountInput)
    val weightInput: EditText = root.findViewById(R.id.weightInput)
    /**
     * registerCargo reads this weight input in mode 1 and weightInput otherwise.
     */
    val weightInputAlt: EditText = root.findViewById(R.id.weightInputAlt)
    val cargoNameInput: EditText = root.findViewById(R.id.cargoNameInput)
    val priceInput: EditText = root.findViewById(R.id.priceInput)
    val priceInputAlt: EditText = root.findViewById(R.id.priceInputAlt)
    val capacityInput: SearchableSpinnerIconsVehicle = root.findViewById(R.id.capacityInput)
    val originCityInput: SearchableSpinnerCity = root.findViewById(R.id.originCityInput)
    val destinationCityInput: SearchableSpinnerCity = root.findViewById(R.id.destinationCityInput)
    val packagingInput: SearchableSpinner = root.findViewById(R.id.packagingInput)
    val truckTypeInput: SearchableSpinnerCheckbox = root.findViewById(R.id.truckTypeInput)
    /**
     * Shows the picked date as formatted by onDatePicked.
     */
    val dateText: TextView = root.findViewById(R.id.txtTime)
    val btnSubmit: View = root.findViewById(R.id.btn_submit)

    /** The buttons with the FormButtonListener action each runs. */
    val actions
        get() = listOf(
            R.id.btnFleetPlus to 0, R.id.btnWeightPlus to 1, R.id.btnWeightMinus to 2, R.id.btnWeightAltPlus to 3,
            R.id.btnWeightAltMinus to 4, R.id.btnFleetMinus to 5, R.id.btn_submit to 6, R.id.btnDate to 7, R.id.btnFavorite to 8,
        ).map { (id, action) -> root.findViewById<View>(id) to action }
}

/**
 * The form that registers a cargo of the kind chosen on the home screen (items[position]; its key is the form's
 * mode: 0 weight and price per ton, 1 the whole load's). firstShow shows the form's guide.
 */
class CargoFormFragment(
    private val callback: SelectionCallback,
    private val items: List<KeyValuePair>,
    private val position: Int,
    private val firstShow: Boolean,
) : DialogFragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; the methods below assert it with !!,
     * so they fail if called without a view.
     */
    var binding: CargoFormBinding? = null
    /**
     * The view model is scoped to this dialog fragment.
     */
    private val viewModel: CargoFormViewModel by viewModels()
    /**
     * Key "1" gives mode 1; a missing item, a null key or a non-numeric key gives 0; any other
     * number, such as 2, hides both mode layouts.
     */
    val mode get() = items.getOrNull(position)?.key?.toIntOrNull() ?: 0

    /** The picked loading date, Persian ("1405/09/25") and Gregorian ("2026-12-16"). */
    var datePersian: CharSequence = ""
    /**
     * Stays empty until a date is picked and is sent as it stands.
     */
    var loadingDate = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without attaching; the dialog fragment places the returned root.
        binding = CargoFormBinding(inflater.inflate(R.layout.fragment_cargo_form, container, false))
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val form = binding!!
        view.findViewById<TextView>(R.id.text_title).text = items.getOrNull(position)?.value
        // The guide text shows only when firstShow is set.
        view.findViewById<View>(R.id.text_description).visibility = if (firstShow) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.layoutMode0).visibility = if (mode == 0) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.layoutMode1).visibility = if (mode == 1) View.VISIBLE else View.GONE
        // Each price input gets its own watcher, because a watcher writes back only to the input
        // it was built with.
        form.priceInput.addTextChangedListener(PriceTextWatcher(form.priceInput))
        form.priceInputAlt.addTextChangedListener(PriceTextWatcher(form.priceInputAlt))
        // Every button gets a FormButtonListener holding this fragment and its action number.
        form.actions.forEach { (button, action) -> button.setOnClickListener(FormButtonListener(this, action)) }
        // Observed with the view lifecycle, so the observer goes away with the view; each new map
        // replaces all five lists, both city pickers get the same list, and a missing key gives an
        // empty one.
        viewModel.pickLists.observe(viewLifecycleOwner) { lists ->
            form.originCityInput.items = lists["cities"].orEmpty()
            form.destinationCityInput.items = lists["cities"].orEmpty()
            form.packagingInput.items = lists["packaging"].orEmpty()
            form.truckTypeInput.items = lists["truckTypes"].orEmpty()
            form.capacityInput.items = lists["vehicles"].orEmpty()
        }
        // Requested after the observer is registered; the observer also receives any value already
        // held.
        viewModel.loadPickLists()
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.registered.collect { result ->
                when (result) {
                    is SuccessResult -> {
                        // The success data must be a JsonObject with a cargoCode entry; the code
                        // goes to the callback before the dialog closes.
                        callback.onCargoRegistered((result.data as JsonObject)["cargoCode"].asString)
                        dismiss()
                    }
                    is ErrorResult -> requireContext().showToast("#${result.code}: ${result.message}")
                    is ConnectionErrorResult -> requireContext().showToast(getString(R.string.connection_error))
                }
                // Success, server error and connection error all enable submit again;
                // LoadingResult keeps the state set by onCargoSubmitted.
                if (result !is LoadingResult) form.btnSubmit.isEnabled = true
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so no views are held after the view is destroyed.
        binding = null
    }

    /** The Persian date picked in the date picker (month 1 to 12). */
    fun onDatePicked(year: Int, month: Int, day: Int) {
        // Locale.US keeps ASCII digits whatever the device language is; month and day are padded
        // to two digits.
        datePersian = "%d/%02d/%02d".format(Locale.US, year, month, day)
        binding!!.dateText.text = datePersian
        // clear() removes the current time fields so only the values set below count; ICU months
        // start at 0, hence month - 1, and the time is set to noon, well inside the day.
        val persian = Calendar.getInstance(ULocale("fa_IR@calendar=persian")).apply {
            clear()
            set(year, month - 1, day, 12, 0)
        }
        // The instant is read back as a local date in the device zone, and LocalDate.toString
        // gives the ISO year-month-day text.
        loadingDate = Instant.ofEpochMilli(persian.timeInMillis).atZone(ZoneId.systemDefault()).toLocalDate().toString()
    }

    /** Sends the form: the capacity's key, the truck types' "0"/"1" flags, the company and the price without commas. */
    fun registerCargo(
        capacity: Any?, yakhchalDar: String, kompresi: String, mootor: String, kamarShekan: String, jambeh: String, bojei: String,
        sari: String, kafi: String, slidingFlatbed: String, atagdar: String, tanker: String, bonkar: String,
        baghaldar: String, mosaghafFelezi: String, mosaghafChadori: String, company: String, price: String,
    ) {
        // Needs the view, as the inputs are read from it.
        val form = binding!!
        // Cities, packaging and truck types are sent as the pickers' visible text, not their tag
        // keys; weight follows the mode; capacity.toString() turns a null into the text "null".
        // The map keys, not the parameter names, are what the view model receives.
        viewModel.registerCargo(
            mapOf(
                "capacity" to capacity.toString(), "originCity" to form.originCityInput.text.toString(),
                "destinationCity" to form.destinationCityInput.text.toString(), "cargoName" to form.cargoNameInput.text.toString(),
                "packaging" to form.packagingInput.text.toString(), "carCount" to form.fleetCountInput.text.toString(),
                "weight" to (if (mode == 1) form.weightInputAlt else form.weightInput).text.toString(),
                "price" to price, "loadingDate" to loadingDate, "company" to company, "truckTypes" to form.truckTypeInput.text.toString(),
                "yakhchalDar" to yakhchalDar, "compressi" to kompresi, "motorCarrier" to mootor, "kamarShekan" to kamarShekan,
                "jumbo" to jambeh, "bogie" to bojei, "carCarrier" to sari, "kafi" to kafi, "slidingFlatbed" to slidingFlatbed,
                "otaghDar" to atagdar, "tunker" to tanker, "bonker" to bonkar, "baghalDar" to baghaldar,
                "mosaghafFelezi" to mosaghafFelezi, "mosaghafChadori" to mosaghafChadori,
            )
        )
    }

    /** The form has been sent: its submit button waits for the server's answer. */
    fun onCargoSubmitted() {
        // Stays disabled until the registered collector sees a non-loading result.
        binding!!.btnSubmit.isEnabled = false
    }
}
