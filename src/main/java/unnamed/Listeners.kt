/*
 * Holds the listeners that list rows, dialogs and pickers attach, with the host interfaces they
 * call back. A row listener keeps the adapter and the row's position, and only at click time reads
 * adapter.items[position] and casts adapter.host to its list's host type. So an adapter's host
 * must implement its rows' interface, and the position must still index the right item when the
 * click comes. Otherwise a ClassCastException or IndexOutOfBoundsException is thrown. The kind and
 * action numbers choose the callback or argument.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import com.appizona.yehiahd.fastsave.FastSave
import contractor.data.model.CompanyList
import contractor.data.model.KeyValuePair
import contractor.data.model.RedressDataResponse
import contractor.dataModel.GetAgreementInCargoForContractor
import contractor.dataModel.GetFinishedInCargoForContractor
import contractor.dataModel.GetOfferInCargoForContractor
import ir.hamsaa.persiandatepicker.Listener

/* What the CargoListAdapter rows call on the screen or widget that hosts them. Each list has its own host type. */

interface CompanyListHost {
    /**
     * accept is true for the accept button and false for refusal, as ActionListener derives it.
     */
    fun answerInquiry(inquiry: CompanyList, accept: Boolean)
    fun showCompany(context: Context, company: CompanyList)
}

/** action: 0 suggestions, 1 details, 2 report, 3 bottom row */
interface AgreementCargoHost {
    fun onAgreementAction(item: GetAgreementInCargoForContractor, action: Int)
}

/** action: 0 score, 1 damage, 2 action row */
interface FinishedCargoHost {
    fun onFinishedAction(item: GetFinishedInCargoForContractor, action: Int)
}

/** action: 0 suggestions, 1 report, 2 bottom row */
interface OfferCargoHost {
    fun onOfferAction(item: GetOfferInCargoForContractor, action: Int)
}

interface RedressListHost {
    fun showFollowUps(redress: RedressDataResponse)
}

interface SpinnerHost {
    fun onItemPicked(item: KeyValuePair)
}

interface VehicleSpinnerHost {
    fun onVehiclePicked(item: KeyValuePair)
}

interface CheckboxSpinnerHost {
    fun onItemChecked(item: KeyValuePair, checked: Boolean)
    fun isChecked(item: KeyValuePair): Boolean
}

/** A company row's card (mode 0), or a checkbox row (mode 7), whose tap turns its checkbox. */
class ClickListener private constructor(
    private val context: Context?, private val adapter: CargoListAdapter, private val position: Int,
    private val holder: SpinnerCheckHolder?,
) : View.OnClickListener {
    /**
     * Company mode: the context passed here is the one showCompany receives.
     */
    constructor(context: Context, adapter: CargoListAdapter, position: Int) : this(context, adapter, position, null)
    /**
     * Checkbox mode: there is no context, and the holder's checkbox is toggled instead.
     */
    constructor(adapter: CargoListAdapter, position: Int, holder: SpinnerCheckHolder) : this(null, adapter, position, holder)

    override fun onClick(view: View) {
        // Checkbox mode only toggles, which changes the checked state and so fires the checkbox's
        // change listener to tell the host. In company mode context!! holds, since that
        // constructor takes a non-null context.
        if (holder != null) holder.checkBox.toggle() else (adapter.host as CompanyListHost).showCompany(context!!, adapter.items[position] as CompanyList)
    }
}

class CheckChangeListener(val adapter: CargoListAdapter, val position: Int, val holder: SpinnerCheckHolder) :
    CompoundButton.OnCheckedChangeListener {
    /**
     * Called on every change, including toggles from ClickListener and setChecked calls once this
     * listener is set.
     */
    override fun onCheckedChanged(button: CompoundButton, checked: Boolean) =
        (adapter.host as CheckboxSpinnerHost).onItemChecked(adapter.items[position] as KeyValuePair, checked)
}

/** action 0 accepts the company's answer, 1 refuses it. */
class ActionListener(val adapter: CargoListAdapter, val position: Int, val action: Int) : View.OnClickListener {
    /**
     * Any action other than 0 counts as a refusal.
     */
    override fun onClick(view: View) = (adapter.host as CompanyListHost).answerInquiry(adapter.items[position] as CompanyList, action == 0)
}

/** kind 0: dials the number the tapped view shows. */
class ButtonClickListener(val kind: Int) : View.OnClickListener {
    /**
     * The tapped view must be a TextView; its text follows "tel:" as it is, and ACTION_DIAL only
     * fills in the dialer without placing the call.
     */
    override fun onClick(view: View) =
        view.context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (view as TextView).text)))
}

class AgreementActionListener(val adapter: CargoListAdapter, val position: Int, val action: Int) : View.OnClickListener {
    /**
     * The host must be an AgreementCargoHost and the item an agreement cargo;
     * FinishedActionListener and OfferActionListener follow the same rule for their own types.
     */
    override fun onClick(view: View) = (adapter.host as AgreementCargoHost).onAgreementAction(adapter.items[position] as GetAgreementInCargoForContractor, action)
}

class FinishedActionListener(val adapter: CargoListAdapter, val position: Int, val action: Int) : View.OnClickListener {
    override fun onClick(view: View) = (adapter.host as FinishedCargoHost).onFinishedAction(adapter.items[position] as GetFinishedInCargoForContractor, action)
}

class OfferActionListener(val adapter: CargoListAdapter, val position: Int, val action: Int) : View.OnClickListener {
    override fun onClick(view: View) = (adapter.host as OfferCargoHost).onOfferAction(adapter.items[position] as GetOfferInCargoForContractor, action)
}

/** kind 0: a redress row's follow-ups; 1: a pick; 2: a vehicle pick. */
class SpinnerItemListener(val adapter: CargoListAdapter, val position: Int, val kind: Int) : View.OnClickListener {
    /**
     * kind 0 and 1 pick their own host; every other kind goes to the vehicle host.
     */
    override fun onClick(view: View) = when (kind) {
        0 -> (adapter.host as RedressListHost).showFollowUps(adapter.items[position] as RedressDataResponse)
        1 -> (adapter.host as SpinnerHost).onItemPicked(adapter.items[position] as KeyValuePair)
        else -> (adapter.host as VehicleSpinnerHost).onVehiclePicked(adapter.items[position] as KeyValuePair)
    }
}

/** Closes its dialog. */
class DialogButtonListener(val dialog: Dialog, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) = dialog.dismiss()
}

/**
 * The payment dialog's Next: a non-zero amount (commas allowed) opens the payment address with the stored phone
 * and token and the amount as creditor, and closes the dialog; an empty or zero amount leaves it open.
 */
class PaymentButtonListener(val kind: Int, val dialog: Dialog, val amountInput: EditText) : View.OnClickListener {
    override fun onClick(view: View) {
        // Commas are removed first, so "1,500,000" is read as 1500000.
        val amount = amountInput.text.toString().replace(",", "")
        // BigInteger parses amounts of any length without overflow; text that is not a whole
        // number, such as "12.5", throws NumberFormatException. A zero such as "000" leaves the
        // dialog open.
        if (amount.isEmpty() || amount.toBigInteger().signum() == 0) return
        // The phone and token saved in FastSave are appended as they are, and an unset key adds an
        // empty value.
        val url = "https://app.example/webservices/paymentForContractor?username=USERNAME_PLACEHOLDER&token=TOKEN_PLACEHOLDER" +
            "&mobile=" + FastSave.getInstance().getString("phone", "") +
            "&devicetoken=" + FastSave.getInstance().getString("token", "") + "&creditor=" + amount
        // Opens in whichever app handles ACTION_VIEW for the address, usually a browser.
        dialog.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        // The dialog closes only after the activity has been started.
        dialog.dismiss()
    }
}

/** Runs an action when asked. */
class PendingAction(private val action: () -> Unit) {
    /**
     * Runs the action on the caller's thread, each time it is called.
     */
    fun execute() = action()
}

/** What a popup of options reports a chosen option to. */
interface OptionsPopupOwner {
    fun onOptionSelected(item: MenuItem): Boolean
}

/** kind 14: the main activity's navigation options. */
class PopupItemClickListener(val owner: OptionsPopupOwner, val kind: Int) : PopupMenu.OnMenuItemClickListener {
    /**
     * Passes back the owner's result; true tells PopupMenu the click was handled.
     */
    override fun onMenuItemClick(item: MenuItem) = owner.onOptionSelected(item)
}

/** Hands the Persian date picked in the cargo form's picker to the form. */
class DatePickerListener(val fragment: CargoFormFragment, val kind: Int) : Listener {
    /**
     * Passes year, month and day on exactly as the picker gives them.
     */
    override fun onDateSelected(year: Int, month: Int, day: Int) = fragment.onDatePicked(year, month, day)
}

/** kind 1: the cargo form the home screen opened has registered a cargo. */
class SelectionCallback(val home: HomeFragment, val kind: Int) {
    /**
     * Only hands the registered cargo's code to the home screen.
     */
    fun onCargoRegistered(cargoCode: String) = home.onCargoRegistered(cargoCode)
}
