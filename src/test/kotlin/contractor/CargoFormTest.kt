/*
 * Robolectric tests for the home screen's register button and the cargo form it opens, covering
 * searchable pickers, step buttons, the date picker, validation and submission. Helpers open the
 * form for a chosen kind and wait until its pick lists are filled from the backend. The pick
 * helper searches a spinner's dialog and taps the matching row. Submitted cargo is read back from
 * the server's offer list so every stored field can be compared.
 */
package contractor

import android.app.AlertDialog
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.appizona.yehiahd.fastsave.FastSave
import contractor.data.remote.ApiClient
import contractor.ui.view.activity.MainActivity
import contractor.widget.SearchableSpinner
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.CargoFormFragment
import unnamed.ErrorDialog
import unnamed.HomeFragment
import unnamed.MessageDialog

/** Home's register button, the cargo form, its pickers and date picker. */
@RunWith(RobolectricTestRunner::class)
class CargoFormTest {
    @get:Rule
    val backend = ServerRule()

    private fun View.tap(id: Int) = findViewById<View>(id).performClick()

    /**
     * Null once the form has been dismissed and removed.
     */
    private fun MainActivity.form() = supportFragmentManager.fragments.firstOrNull { it is CargoFormFragment } as CargoFormFragment?

    /** The home screen once it shows the server's kinds of cargo. */
    private fun home(main: MainActivity) = (main.navigate(R.string.nav_home) as HomeFragment).also { home ->
        waitUntil { home.requireView().findViewById<RadioGroup>(R.id.kinds).childCount == 2 }
    }

    /** Picks the kind and taps register: the form that opens, once its pick lists are in. */
    private fun openForm(home: HomeFragment, kind: Int): CargoFormFragment {
        val main = home.requireActivity() as MainActivity
        // HomeFragment gives each kind's radio button the id index + 1, so kind 1 is checked with
        // id 2.
        home.requireView().findViewById<RadioGroup>(R.id.kinds).check(kind + 1)
        home.requireView().tap(R.id.btn_submit)
        // Waiting for capacityInput's items ensures the pick lists have loaded before a test uses
        // them.
        waitUntil { main.form()?.isResumed == true && main.form()!!.binding!!.capacityInput.items.isNotEmpty() }
        return main.form()!!
    }

    /**
     * Only the rows currently laid out, not every adapter item.
     */
    private fun RecyclerView.shown() = (0 until childCount).map { getChildAt(it) }

    /** Opens the picker, searches for each value and taps its row. */
    private fun pick(spinner: SearchableSpinner, vararg values: String) {
        spinner.performClick()
        val list = spinner.dialog.findViewById<RecyclerView>(R.id.recyclerView)
        for (value in values) {
            // Each search narrows the list; the wait covers the asynchronous filtering before the
            // row is looked up by title.
            spinner.dialog.findViewById<EditText>(R.id.search).setText(value)
            waitUntil { list.childCount > 0 }
            list.shown().first { it.findViewById<TextView>(R.id.text_title).text == value }.performClick()
        }
    }

    @Test
    fun home_activeAccountOpensTheFormOfTheChosenKind_withItsGuideOnlyFirst() {
        val main = logIn(backend)
        val home = home(main)
        val first = openForm(home, 1)
        // The chosen kind's label becomes the form's title.
        assertEquals("بار دربستی", first.requireView().findViewById<TextView>(R.id.text_title).text.toString())
        // The description shows on the first form opened and is gone on the next.
        assertEquals(View.VISIBLE, first.requireView().findViewById<View>(R.id.text_description).visibility)
        first.dismiss()
        waitUntil { main.form() == null }
        val second = openForm(home, 0)
        assertEquals(View.GONE, second.requireView().findViewById<View>(R.id.text_description).visibility)
    }

    @Test
    fun home_inactiveAccountGetsTheMessage_andTheErrorDialogInsteadOfTheForm() {
        // This mobile belongs to an inactive account in the backend. The account check therefore
        // shows a MessageDialog, and register shows an ErrorDialog instead of the form.
        val main = logIn(backend, "09120000002")
        val home = home(main)
        waitUntil { ShadowDialog.getLatestDialog() is MessageDialog }
        home.requireView().tap(R.id.btn_submit)
        assertTrue(ShadowDialog.getLatestDialog() is ErrorDialog)
        assertNull(main.form())
    }

    @Test
    fun cargoForm_refusedSubmitReenables_fullFormIsStoredWithItsFlagsAndDate() {
        // The clock is fixed so date handling does not depend on when the test runs.
        SystemClock.setCurrentTimeMillis(java.time.Instant.parse("2026-06-01T08:00:00Z").toEpochMilli())
        val main = logIn(backend)
        val form = openForm(home(main), 1)
        val f = form.binding!!
        pick(f.originCityInput, "تهران")
        pick(f.destinationCityInput, "شیراز")
        pick(f.capacityInput, "جفت")
        pick(f.packagingInput, "کیسه")
        pick(f.truckTypeInput, "کفی", "اتاقدار/ بغلدار")
        f.cargoNameInput.setText("سیمان")
        // From empty, each plus button sets 1, which gives the fleet count and weight stored
        // below.
        f.root.tap(R.id.btnFleetPlus)
        f.root.tap(R.id.btnWeightAltPlus)
        f.priceInputAlt.setText("1500000")
        f.root.tap(R.id.btnDate)
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        val date = picker.findViewById<ViewGroup>(android.R.id.custom).getChildAt(0) as ViewGroup
        // The date picker's year, month and day NumberPickers are set directly before confirming.
        listOf(1405, 9, 25).forEachIndexed { i, value -> (date.getChildAt(i) as NumberPicker).value = value }
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { f.dateText.text.toString() == "1405/09/25" }
        // The text shows the date as picked, while loadingDate holds its ISO-8601 form.
        assertEquals("2026-12-16", form.loadingDate)

        val session = FastSave.getInstance()
        val token = session.getString("token", "")
        session.saveString("token", "expired")
        f.btnSubmit.performClick()
        // The button is disabled while the request runs and enabled again after the 401 refusal,
        // with the form still open.
        assertFalse(f.btnSubmit.isEnabled)
        waitUntil { ShadowToast.getTextOfLatestToast() == "#401: Unauthorized" }
        assertTrue(f.btnSubmit.isEnabled)
        assertTrue(form.isAdded)

        session.saveString("token", token)
        f.btnSubmit.performClick()
        assertTrue(form.isAdded)
        waitUntil { ShadowDialog.getLatestDialog() is MessageDialog && main.form() == null }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.text_description).text.toString()
        // The newest offer for this mobile and token is the cargo just registered, and its code
        // must appear in the message.
        val cargo = runBlocking { ApiClient.service().offer("09120000001", token, 1) }.data!!.last()
        assertTrue(message.contains(cargo.cargoCode!!))
        assertEquals(listOf("تهران", "شیراز", "سیمان", "کیسه", "1", "1", "1500000", "2026-12-16"),
            listOf(cargo.cityName, cargo.targetCityName, cargo.goodType, cargo.packingName, cargo.carCount, cargo.weight,
                cargo.minimumShippingPrice, cargo.loadingDate))
        // capacity key 5 is the vehicle "joft"; the one label "اتاقدار/ بغلدار" sets two flags
        assertEquals(listOf("1", "1", "1", "1", "0", "0", "0"),
            listOf(cargo.joft, cargo.kafi, cargo.otaghDar, cargo.baghalDar, cargo.compressi, cargo.yakhchalDar, cargo.tunker))
    }

    @Test
    fun pickers_listTheServersLists_keepCheckedRowsAcrossSearch_andClose() {
        val f = openForm(home(logIn(backend)), 0).binding!!
        // Each picker shows the backend's full list and then closes through its dismiss button.
        for ((spinner, size) in listOf(f.originCityInput to 10, f.packagingInput to 5, f.truckTypeInput to 14, f.capacityInput to 6)) {
            spinner.performClick()
            assertEquals(size, rows(spinner.dialog.findViewById(R.id.recyclerView)))
            spinner.dialog.findViewById<View>(R.id.btnDismiss).performClick()
            assertFalse(spinner.dialog.isShowing)
        }
        pick(f.truckTypeInput, "کمرشکن", "کمپرسی")
        f.truckTypeInput.dialog.findViewById<EditText>(R.id.search).setText("")
        val list = f.truckTypeInput.dialog.findViewById<RecyclerView>(R.id.recyclerView)
        // Clearing the search restores all 14 rows, and the two rows picked earlier must still be
        // checked.
        waitUntil { list.adapter!!.itemCount == 14 && list.childCount > 3 }
        for (row in list.shown()) {
            val title = row.findViewById<TextView>(R.id.text_title).text.toString()
            assertEquals(title, title == "کمرشکن" || title == "کمپرسی", row.findViewById<CompoundButton>(R.id.check).isChecked)
        }
        list.shown().first { it.findViewById<TextView>(R.id.text_title).text == "کمرشکن" }.performClick()
        // Tapping a checked row unchecks it, leaving only the other pick in the text and its key
        // in the tag.
        assertEquals("کمپرسی" to "3", f.truckTypeInput.text.toString() to f.truckTypeInput.tag)
    }

    @Test
    fun formButtons_stepFleetAndWeights_byTheirRules_otherActionToasts() {
        val f = openForm(home(logIn(backend)), 0).binding!!
        val (n, w, a) = listOf(f.fleetCountInput, f.weightInput, f.weightInputAlt)
        // Sets the input, taps the button and checks the new text; the before value names the
        // failing case.
        fun step(input: EditText, button: Int, before: String, after: String) {
            input.setText(before)
            f.root.tap(button)
            assertEquals(before, after, input.text.toString())
        }
        // Grouping commas are dropped, and the result is written without them.
        step(n, R.id.btnFleetPlus, "1,200", "1201")
        step(n, R.id.btnFleetMinus, "1,200", "1199")
        // Persian digits are read as numbers.
        step(n, R.id.btnFleetPlus, "۱۲", "13")
        // Stepping a fleet count of 1 down clears the field, and minus on an empty field leaves it
        // empty.
        step(n, R.id.btnFleetMinus, "1", "")
        step(n, R.id.btnFleetPlus, "", "1")
        step(n, R.id.btnFleetMinus, "", "")
        // Weights step by 1 and are written with one decimal: 2.44 + 1 gives 3.4, 2.44 - 1 gives
        // 1.4, and 1.5 - 1 clears the field.
        step(w, R.id.btnWeightPlus, "2.44", "3.4")
        step(w, R.id.btnWeightMinus, "2.44", "1.4")
        step(w, R.id.btnWeightMinus, "1.5", "")
        step(w, R.id.btnWeightPlus, "", "1")
        step(a, R.id.btnWeightAltPlus, "2.44", "3.4")
        step(a, R.id.btnWeightAltMinus, "1.5", "")
        step(a, R.id.btnWeightAltPlus, "", "1")
        f.root.tap(R.id.btnFavorite)
        assertEquals("توضیحات به لیست علاقه مندی ها اضافه گردید.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun submit_listsEveryMissingFieldInOneDialog_withTheWeightAndPriceOfEachMode() {
        val main = logIn(backend)
        val home = home(main)
        for (kind in 0..1) {
            val form = openForm(home, kind)
            val f = form.binding!!
            f.btnSubmit.performClick()
            val text = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.text_description).text.toString()
            // All ten missing fields are named in one dialog.
            for (field in listOf("شهر مبدا", "شهر مقصد", "نوع بارگیر", "ظرفیت بارگیر", "نام محموله", "نوع بسته بندی", "تعداد ناوگان", "وزن", "تاریخ", "قیمت")) {
                assertTrue(field, text.contains(field))
            }
            val marked = with(f) {
                listOf(originCityInput, destinationCityInput, truckTypeInput, capacityInput, packagingInput, cargoNameInput,
                    fleetCountInput, weightInput, priceInput, weightInputAlt, priceInputAlt).map { it.error != null }
            }
            // The seven common fields are always marked. weightInput and priceInput are marked
            // only for kind 0, and the alternate pair only for kind 1.
            assertEquals(List(7) { true } + List(2) { kind == 0 } + List(2) { kind == 1 }, marked)
            // A form that fails validation leaves the button enabled.
            assertTrue(f.btnSubmit.isEnabled)
            ShadowDialog.getLatestDialog().dismiss()
            form.dismiss()
            waitUntil { main.form() == null }
        }
    }
}
