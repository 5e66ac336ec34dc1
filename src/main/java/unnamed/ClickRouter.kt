/*
 * Routes clicks from many unrelated screens through one View.OnClickListener. The constructor's
 * kind picks a branch, and that branch casts target to the one type it expects, so pairing a kind
 * with a target of another type throws ClassCastException on the first click. Some branches act
 * directly on the target: they dismiss dialogs, toggle visibility or expansion, or pop navigation.
 * Others gather fields from a fragment plus the "phone" and "token" entries of FastSave and hand
 * them to that fragment's view model. Kinds 0 to 18 each have their own branch, and every other
 * value, negatives included, falls to the last spinner branch.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.appizona.yehiahd.fastsave.FastSave
import com.google.android.material.datepicker.MaterialDatePicker
import contractor.tukabar.R
import contractor.ui.view.activity.CommentsActivity
import contractor.ui.view.dialog.OnlinePaymentDialog
import contractor.ui.view.fragment.LoadFragment
import contractor.ui.view.fragment.WalletFragment
import contractor.widget.ExpandableTextView
import contractor.widget.PriceTextWatcher
import contractor.widget.SearchableSpinner
import contractor.widget.SearchableSpinnerCheckbox
import contractor.widget.SearchableSpinnerCity
import contractor.widget.SearchableSpinnerIconsVehicle

// Shared click listener; kind selects which target and action are handled
class ClickRouter(
    private val target: Any,
    private val kind: Int
) : View.OnClickListener {


    override fun onClick(view: View) {

        when (kind) {

            // The picker's own header toggle switches between the calendar and text input.
            0 -> (target as MaterialDatePicker<*>).requireView().findViewById<View>(com.google.android.material.R.id.mtrl_picker_header_toggle).performClick()
            // Builds a new popup on every click, inflates its menu and sends item clicks back to
            // the owner through PopupItemClickListener.
            1 -> {
                val owner = target as OptionsPopupOwner
                val context: Context = view.context
                val popupMenu = PopupMenuWrapper(context, view)
                popupMenu.inflateMenu()
                val listener = PopupItemClickListener(owner, 14)
                popupMenu.onItemClick = listener
                val helper = popupMenu.popupHelper
                // A click while the popup is already visible does nothing, so repeated taps never
                // stack popups; a helper without an anchor throws instead of showing.
                if (!helper.isShowing()) {
                    if (helper.anchor != null) {
                        helper.showPopup(0, 0, false, false)
                    } else {
                        throw IllegalStateException("MenuPopupHelper cannot be used without an anchor")
                    }
                }
            }

            2 -> {
                (target as CommentsActivity).finish()
            }

            // The cast checks only the Function0 interface; the Unit type argument is erased, so
            // any no-argument function runs here and its result is dropped.
            3 -> (target as Function0<Unit>).invoke()
            4 -> {
                val holder = target as BillViewHolder
                val layoutDrivers = holder.binding.layoutDrivers
                // Flips the drivers section between VISIBLE and GONE; INVISIBLE also counts as not
                // visible, so it becomes VISIBLE.
                layoutDrivers.visibility = if (layoutDrivers.visibility == View.VISIBLE) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }

            5 -> {
                (target as PendingAction).execute()
            }

            6 -> {

                val errorDialog = target as ErrorDialog
                errorDialog.dismiss()

            }

            7 -> {
                val requestFragment = target as BillRequestFragment
                // A missing "phone" or "token" entry makes the !! throw NullPointerException,
                // which this catch prints, so no request is sent; exceptions thrown by
                // submitRequest itself end up here too.
                try {
                    val vm = requestFragment.viewModel.value
                    val phone = FastSave.getInstance().getString("phone", null)
                    val token = FastSave.getInstance().getString("token", null)
                    val requestId = requestFragment.requestId
                    vm.submitRequest(requestId, phone!!, token!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Works like kind 7 but calls reviewRequest; a missing phone or token skips the call
            // through the catch.
            8 -> {

                val reviewFragment = target as BillReviewFragment
                try {
                    val vm = reviewFragment.viewModel.value
                    val phone = FastSave.getInstance().getString("phone", null)
                    val token = FastSave.getInstance().getString("token", null)
                    val requestId = reviewFragment.requestId
                    vm.reviewRequest(requestId, phone!!, token!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            // Every value is read before the call, so a null inputBinding or a missing credential
            // aborts the branch before submitBillForm is reached.
            9 -> {
                val formFragment = target as BillFormFragment
                try {
                    val vm = formFragment.viewModel.value
                    val cargoCode = formFragment.cargoCode
                    val zoneId = formFragment.zoneId
                    val token = FastSave.getInstance().getString("token", null)
                    val phone = FastSave.getInstance().getString("phone", null)
                    val senderName = formFragment.senderName
                    val senderPhone = formFragment.senderPhone
                    val senderAddress = formFragment.senderAddress
                    val receiverName = formFragment.receiverName
                    val receiverPhone = formFragment.receiverPhone
                    val receiverAddress = formFragment.receiverAddress
                    val originCity = formFragment.originCity
                    val destinationCity = formFragment.destinationCity
                    val cargoType = formFragment.cargoType
                    val cargoWeight = formFragment.cargoWeight
                    val cargoValue = formFragment.cargoValue
                    val inputBinding = formFragment.inputBinding
                    val text = inputBinding!!.descriptionInput.getText().toString()
                    val loadDate = formFragment.loadDate
                    val vehicleType = formFragment.vehicleType
                    val paymentType = formFragment.paymentType
                    val extraNotes = formFragment.extraNotes
                    // Arguments follow submitBillForm's parameter order, not the order they were
                    // read: loadDate and the description text come before cargoValue, cargoWeight
                    // and cargoType. Token also comes before phone here, while kinds 7, 8 and 13
                    // pass phone first.
                    vm.submitBillForm(
                        cargoCode,
                        zoneId,
                        token!!,
                        phone!!,
                        senderName,
                        senderPhone,
                        senderAddress,
                        receiverName,
                        receiverPhone,
                        receiverAddress,
                        originCity,
                        destinationCity,
                        loadDate,
                        text,
                        cargoValue,
                        cargoWeight,
                        cargoType,
                        vehicleType,
                        paymentType,
                        extraNotes
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Unlike the other submit branches, this one has no try, so an exception from
            // submitProfile propagates out of onClick.
            10 -> {

                val editFragment = target as EditProfileFragment
                val vm = editFragment.viewModel.value
                vm.submitProfile()
            }

            11 -> {
                val loadFragment = target as LoadFragment
                val navController = NavigationExtensions.findNavController(loadFragment)
                // An empty back queue leaves nothing to pop, so the click is ignored; otherwise
                // the current destination must exist, or the !! throws.
                if (navController.backQueue.isNotEmpty()) {
                    val destination = navController.findCurrentDestination()
                    val destinationId = destination!!.id
                    // Listeners are told about a destination change only when popping reports
                    // success.
                    val popped = navController.popBackStackTo(destinationId, true, false)
                    if (popped) {
                        navController.dispatchDestinationChanged()
                    }
                }
            }

            12 -> {
                val homeFragment = target as HomeFragment
                val isActive = homeFragment.data.isActive
                // The form opens only when isActive is exactly 1; null or any other number, for
                // example 0, shows the error dialog and ends onClick early.
                if (isActive == null || isActive != 1) {
                    ErrorDialog(
                        homeFragment.requireContext(),
                        "\u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0634\u0645\u0627 \u063a\u06cc\u0631\u0641\u0639\u0627\u0644 \u0645\u06cc \u0628\u0627\u0634\u062f",
                        "\u067e\u0631\u0648\u0641\u0627\u06cc\u0644 \u062e\u0648\u062f \u0631\u0627 \u062a\u06a9\u0645\u06cc\u0644 \u0648 \u062c\u0647\u062a \u0641\u0639\u0627\u0644 \u0633\u0627\u0632\u06cc \u0628\u0627 \u067e\u0634\u062a\u06cc\u0628\u0627\u0646\u06cc \u062a\u0645\u0627\u0633 \u062d\u0627\u0635\u0644 \u0646\u0645\u0627\u06cc\u06cc\u062f. 02100000000"
                    ).show()
                    return
                }
                // The form gets the fragment's items, selected position and first-show flag as
                // they are at click time.
                val callback = SelectionCallback(homeFragment, 1)
                val items = homeFragment.items
                val position = homeFragment.selectedPosition
                val firstShow = homeFragment.isFirstShow
                val cargoFormFragment =
                    CargoFormFragment(callback, items, position, firstShow)
                cargoFormFragment.show(homeFragment.requireActivity().supportFragmentManager, "")
                // Cleared after the first show, so every later open passes false to the form.
                homeFragment.isFirstShow = false
            }

            13 -> {

                val noteFragment = target as BillNoteFragment
                // Here phone and token are declared String, so a missing entry throws at the
                // assignment itself rather than at the call, and the catch prints it.
                try {
                    val vm = noteFragment.viewModel.value
                    val phone: String = FastSave.getInstance().getString("phone", null)
                    val token: String = FastSave.getInstance().getString("token", null)
                    val cargoCode = noteFragment.cargoCode
                    val zoneId = noteFragment.zoneId
                    val inputBinding = noteFragment.inputBinding
                    vm.submitBillNote(phone, token, cargoCode, zoneId, inputBinding!!.descriptionInput.getText().toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            // A fresh payment dialog is built on every click; nothing is kept between clicks.
            14 -> {
                val fragment = target as WalletFragment
                val context: Context = fragment.requireContext()
                val dialog = OnlinePaymentDialog(context)

                // The content must be set before the findViewById calls below, which look up views
                // inside this layout.
                dialog.setContentView(R.layout.fragment_onlinepayment)
                // The window and its decor view are both made transparent so only the layout's own
                // background shows; the width then fills the screen and the height fits the
                // content.
                dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.getWindow()!!.getDecorView().setBackgroundResource(android.R.color.transparent)
                dialog.getWindow()!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                val txtmPrice = dialog.findViewById<EditText>(R.id.txtmPrice)
                // The watcher formats the amount as the user types; the same EditText is also
                // handed, with the dialog, to the next button's listener.
                txtmPrice.addTextChangedListener(PriceTextWatcher(txtmPrice))
                val btnDismiss = dialog.findViewById<Button>(R.id.btnDismiss)
                val btnNext = dialog.findViewById<Button>(R.id.btnNext)
                btnDismiss.setOnClickListener(DialogButtonListener(dialog, 4))
                btnNext.setOnClickListener(PaymentButtonListener(2, dialog, txtmPrice))
                dialog.show()
            }

            // refreshText is called right after the flag is inverted so the view redraws for its
            // new state.
            15 -> {
                val expandableTextView = target as ExpandableTextView
                expandableTextView.expanded = !expandableTextView.expanded
                expandableTextView.refreshText()
            }

            // Kinds 16, 17 and 18, and all other values through the else branch, close the dialog
            // of their own searchable spinner type.
            16 -> {
                (target as SearchableSpinner).dialog.dismiss()
            }

            17 -> {
                (target as SearchableSpinnerCheckbox).dialog.dismiss()
            }

            18 -> {
                (target as SearchableSpinnerCity).dialog.dismiss()
            }

            else -> {
                (target as SearchableSpinnerIconsVehicle).dialog.dismiss()
            }
        }

    }

}
