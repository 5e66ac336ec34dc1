/*
 * Robolectric tests that drive the bill screens, the wallet and its payment dialog against a local
 * backend rule. Each test logs in, reaches a screen through the main activity's navigation or a
 * list row, acts on views, and polls with waitUntil until the asynchronous result shows. The bill
 * test sends every kind of bill, reopens each to check that it is restored, then replaces the
 * saved token to get a refusal. The payment tests check the amount's comma formatting and the
 * query of the started payment intent.
 */
package contractor

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.appizona.yehiahd.fastsave.FastSave
import contractor.ui.view.activity.MainActivity
import contractor.ui.view.dialog.OnlinePaymentDialog
import contractor.ui.view.fragment.WalletFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.BillFormFragment
import unnamed.BillFragment
import unnamed.BillNoteFragment
import unnamed.BillRequestFragment
import unnamed.BillReviewFragment

@RunWith(RobolectricTestRunner::class)
class BillsTest {
    /**
     * The annotation must target the getter for JUnit to see the rule; each test gets its own
     * backend.
     */
    @get:Rule
    val backend = ServerRule()

    /** Taps the view id of the list row on the menu's screen and returns the bill screen it opens, once it has read its bill. */
    private fun MainActivity.openBill(menu: Int, row: Int, id: Int): BillFragment {
        // The new cargo list is reached by its own helper; for other menus the test navigates to
        // the screen and finds its list.
        val list = if (menu == R.string.nav_new_cargo) newCargoList() else navigate(menu).requireView().findViewById<RecyclerView>(R.id.recyclerView)
        list.row(row).findViewById<View>(id).performClick()
        // The returned screen is resumed, so its views exist when they are read.
        waitUntil { (current() as? BillFragment)?.isResumed == true }
        return current() as BillFragment
    }

    private fun BillFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun eachBillIsSentStoredAndShownWhenReopened() {
        val main = logIn(backend)
        val form = listOf(R.id.senderName, R.id.senderPhone, R.id.senderAddress, R.id.receiverName, R.id.receiverPhone,
            R.id.receiverAddress, R.id.originCity, R.id.destinationCity, R.id.cargoType, R.id.cargoWeight, R.id.cargoValue,
            R.id.loadDate, R.id.vehicleType, R.id.paymentType, R.id.extraNotes, R.id.text_description)
        // 3 offers come first, then the agreements; the finished row's compensation button asks for compensation
        for ((opens, inputs) in listOf(
            Triple(R.string.nav_new_cargo, 3, R.id.btn_reject) to BillNoteFragment::class to listOf(R.id.text_description),
            Triple(R.string.nav_new_cargo, 3, R.id.lil_hour) to BillFormFragment::class to form,
            Triple(R.string.nav_new_cargo, 0, R.id.lil_hour) to BillReviewFragment::class to emptyList(),
            Triple(R.string.nav_cargo_history, 0, R.id.btn_compensation_request) to BillRequestFragment::class to emptyList(),
        )) {
            // Each entry nests as ((menu, row, button) to expected screen class) to the ids of the
            // inputs it fills.
            val (where, screen) = opens
            var bill = main.openBill(where.first, where.second, where.third)
            assertTrue(screen.isInstance(bill))
            // The code is read before submitting so the stored notice can be matched after
            // reopening.
            val code = bill.text(R.id.text_code)
            // "v" plus the view id gives each field a distinct value, so a value restored into the
            // wrong field fails.
            inputs.forEach { bill.requireView().findViewById<EditText>(it).setText("v$it") }
            bill.requireView().findViewById<View>(R.id.btn_submit).performClick()
            waitUntil { main.current() !is BillFragment }

            bill = main.openBill(where.first, where.second, where.third)
            // bill_stored, formatted with the code and an empty second argument, is the prefix the
            // reopened screen must show.
            waitUntil { bill.text(R.id.text_code).startsWith(main.getString(R.string.bill_stored, code, "")) }
            inputs.forEach { assertEquals("v$it", bill.text(it)) }
        }

        // a refused bill is told and its screen stays
        val bill = main.openBill(R.string.nav_new_cargo, 3, R.id.btn_reject)
        // Replacing the saved token makes the next request answer 401.
        FastSave.getInstance().saveString("token", "expired")
        bill.requireView().findViewById<View>(R.id.btn_submit).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "#401: Unauthorized" }
        assertTrue(main.current() === bill && bill.isResumed)
    }

    @Test
    fun walletShowsItsStateAndPaysTheTypedAmount() {
        val main = logIn(backend)
        val wallet = main.navigate(R.string.nav_wallet) as WalletFragment
        val text = { id: Int -> wallet.requireView().findViewById<TextView>(id).text.toString() }
        waitUntil { text(R.id.text_freight).contains("2,500,000") }
        assertTrue(text(R.id.text_description).contains("-500,000"))

        wallet.requireView().findViewById<View>(R.id.btn_submit).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val amount = dialog.findViewById<EditText>(R.id.txtmPrice)
        "12500".forEach { amount.text.append(it) }
        assertEquals("12,500", amount.text.toString())
        dialog.findViewById<View>(R.id.btnNext).performClick()

        val paid = nextStarted(main).data!!
        // The started intent carries the logged-in mobile, the saved token, and the amount with
        // its commas dropped.
        assertEquals("09120000001", paid.getQueryParameter("mobile"))
        assertEquals(FastSave.getInstance().getString("token", null), paid.getQueryParameter("devicetoken"))
        assertEquals("12500", paid.getQueryParameter("creditor"))
        assertFalse(dialog.isShowing)
    }

    /** The payment dialog of the wallet's button (ClickRouter 14) and OnlinePaymentDialog's own: the same rules. */
    private fun paymentDialogs(main: MainActivity): List<() -> Dialog> {
        val wallet = main.navigate(R.string.nav_wallet)
        // These are lambdas, so every call opens a fresh dialog.
        return listOf({
            wallet.requireView().findViewById<View>(R.id.btn_submit).performClick()
            ShadowDialog.getLatestDialog()
        }, { OnlinePaymentDialog(main).apply { show() } })
    }

    @Test
    fun priceTextWatcherFormatsTypedDeletedAndPastedDigits() {
        val amount = paymentDialogs(logIn(backend))[0]().findViewById<EditText>(R.id.txtmPrice)
        "1234".forEach { amount.text.append(it) }
        assertEquals("1,234", amount.text.toString())
        amount.text.append("5")
        assertEquals("12,345", amount.text.toString())
        amount.text.delete(amount.length() - 1, amount.length())
        assertEquals("1,234", amount.text.toString())
        // Inserting "00" after the first digit gives the digits 100234, regrouped as 100,234, with
        // the cursor kept at the end.
        amount.text.replace(1, 1, "00")
        assertEquals("100,234", amount.text.toString())
        assertEquals(amount.length(), amount.selectionEnd)
    }

    @Test
    fun emptyOrZeroAmountStaysOpen_commasAreDropped_dismissCloses() {
        val main = logIn(backend)
        for (open in paymentDialogs(main)) {
            var dialog = open()
            val amount = dialog.findViewById<EditText>(R.id.txtmPrice)
            // An empty or zero amount must neither close the dialog nor start an activity.
            for (typed in listOf("", "0")) {
                amount.setText(typed)
                dialog.findViewById<View>(R.id.btnNext).performClick()
                assertTrue(dialog.isShowing)
            }
            assertNull(shadowOf(main).nextStartedActivity)
            // beyond Int's range too
            amount.setText("3,000,000,000")
            dialog.findViewById<View>(R.id.btnNext).performClick()
            // The creditor is the digits alone: the commas are dropped and the value survives past
            // 2,147,483,647.
            assertEquals("3000000000", nextStarted(main).data!!.getQueryParameter("creditor"))
            assertFalse(dialog.isShowing)

            dialog = open()
            dialog.findViewById<View>(R.id.btnDismiss).performClick()
            assertFalse(dialog.isShowing)
        }
    }
}
