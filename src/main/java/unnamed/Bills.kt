/*
 * Shows one kind of cargo bill and submits it. Each kind differs only in layout, submit
 * ClickRouter kind, title and bill name. On view creation a fragment wires its title, code and
 * submit button, then collects two view model flows: submitted, which on success shows a toast and
 * goes back, and stored, whose last entry fills the form. Only after that does it ask the view
 * model to load bills of its name for the cargo. The zone variant also holds an input binding,
 * only while its view exists.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.children
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import contractor.tukabar.R
import contractor.ui.viewModel.AdaptiveBillsViewModel
import kotlinx.coroutines.launch

/**
 * A bill screen: it shows the bill of its kind last stored for its cargo; its submit button is its ClickRouter kind;
 * once the server stores the bill it goes back.
 */
abstract class BillFragment(private val layout: Int, private val kind: Int, private val title: Int, private val bill: String) : BaseFragment() {
    /**
     * Holds the Lazy from viewModels, so every use goes through value, which creates the
     * fragment-scoped view model on first read.
     */
    val viewModel = viewModels<AdaptiveBillsViewModel>()
    /**
     * Read from the arguments on each access; a missing argument gives an empty code.
     */
    val cargoCode get() = requireArguments().getString(CARGO_CODE).orEmpty()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.text_title).setText(title)
        view.findViewById<TextView>(R.id.text_code).text = cargoCode
        view.findViewById<View>(R.id.btn_submit).setOnClickListener(ClickRouter(this, kind))
        showErrors(viewModel.value.submitted)
        // Tied to the view lifecycle scope, so collection stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.value.submitted.collect {
                if (it is SuccessResult) {
                    Toast.makeText(requireContext(), R.string.bill_saved, Toast.LENGTH_LONG).show()
                    parentFragmentManager.popBackStack()
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Only the last entry of a successful list is shown; an empty list leaves the form as
            // it is.
            viewModel.value.stored.collect { if (it is SuccessResult) (it.data as List<JsonObject>).lastOrNull()?.let { show(view, it) } }
        }
        // Results of this load arrive through stored and are handled by the collector above.
        viewModel.value.loadBills(bill, cargoCode)
    }

    /** The stored bill's date beside the code, its values in the inputs named as they are. */
    private fun show(view: View, stored: JsonObject) {
        // Puts the stored bill's createdAt text beside the cargo code through the bill_stored
        // string.
        view.findViewById<TextView>(R.id.text_code).text = getString(R.string.bill_stored, cargoCode, stored.get("createdAt").asString)
        (view.findViewById<View>(R.id.btn_submit).parent as ViewGroup).children.filterIsInstance<EditText>().forEach { input ->
            stored.get(resources.getResourceEntryName(input.id).replace("text_description", "description"))?.let { input.setText(it.asString) }
        }
    }
}

/** A compensation request for a finished cargo (ClickRouter 7). */
class BillRequestFragment : BillFragment(R.layout.fragment_bill_request, 7, R.string.bill_request, "request") {
    /**
     * The cargo code exposed under a second name.
     */
    val requestId get() = cargoCode
}

/** Asks for a review of a cargo on offer (ClickRouter 8). */
class BillReviewFragment : BillFragment(R.layout.fragment_bill_request, 8, R.string.bill_review, "review") {
    /**
     * The cargo code exposed under a second name.
     */
    val requestId get() = cargoCode
}

/** A bill for a cargo in a zone, with the binding of its inputs while its view lives. */
abstract class ZoneBillFragment(layout: Int, kind: Int, title: Int, bill: String) : BillFragment(layout, kind, title, bill) {
    /**
     * Set only between onViewCreated and onDestroyView.
     */
    var inputBinding: BillInputBinding? = null
    /**
     * Read from the arguments each time; missing gives an empty id.
     */
    val zoneId get() = requireArguments().getString(ZONE).orEmpty()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created after the base setup so it binds the view the base has already wired.
        inputBinding = BillInputBinding(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment holds no views after its view is gone.
        inputBinding = null
    }
}

/** A bill of lading for an agreed cargo (ClickRouter 9). */
class BillFormFragment : ZoneBillFragment(R.layout.fragment_bill_form, 9, R.string.bill_form, "form") {
    /**
     * Reads the current text on each access; requireView throws if the view does not exist.
     */
    private fun input(id: Int) = requireView().findViewById<EditText>(id).text.toString()
    val senderName get() = input(R.id.senderName)
    val senderPhone get() = input(R.id.senderPhone)
    val senderAddress get() = input(R.id.senderAddress)
    val receiverName get() = input(R.id.receiverName)
    val receiverPhone get() = input(R.id.receiverPhone)
    val receiverAddress get() = input(R.id.receiverAddress)
    val originCity get() = input(R.id.originCity)
    val destinationCity get() = input(R.id.destinationCity)
    val cargoType get() = input(R.id.cargoType)
    val cargoWeight get() = input(R.id.cargoWeight)
    val cargoValue get() = input(R.id.cargoValue)
    val loadDate get() = input(R.id.loadDate)
    val vehicleType get() = input(R.id.vehicleType)
    val paymentType get() = input(R.id.paymentType)
    val extraNotes get() = input(R.id.extraNotes)
}

/** A report about a cargo (ClickRouter 13). */
class BillNoteFragment : ZoneBillFragment(R.layout.fragment_bill_note, 13, R.string.bill_note, "note")
