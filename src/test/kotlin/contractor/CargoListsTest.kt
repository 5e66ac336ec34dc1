/*
 * Robolectric tests for the cargo lists, a cargo's inquiries, notifications, load details,
 * comments and the row-binding helpers. Lists are reached through the main activity, and their
 * rows are read by view id after waiting for the backend's answer; each expected value comes from
 * the backend's fixture data. The last two tests build an adapter row or call TextReplacer and
 * toFormat directly, without logging in.
 */
package contractor

import android.app.Dialog
import android.content.Intent
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.FrameLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.appizona.yehiahd.fastsave.FastSave
import com.google.gson.Gson
import contractor.data.model.Notification
import contractor.dataModel.GetFinishedInCargoForContractor
import contractor.dataModel.GetOfferInCargoForContractor
import contractor.ui.view.activity.CommentsActivity
import contractor.ui.view.activity.MainActivity
import contractor.ui.view.fragment.LoadFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.BillRequestFragment
import unnamed.CARGO_CODE
import unnamed.CargoHistoryFragment
import unnamed.CargoListAdapter
import unnamed.FinishedCargoHost
import unnamed.InquiriesFragment
import unnamed.NewCargoFragment
import unnamed.OfferCargoHost
import unnamed.TextReplacer
import unnamed.toFormat

/** The cargo lists, company inquiries, notifications, load details and comments. */
@RunWith(RobolectricTestRunner::class)
class CargoListsTest {
    @get:Rule
    val backend = ServerRule()

    /**
     * Status texts for an accepted inquiry and for one refused by the user.
     */
    private val accepted = "تایید استعلام شده"
    private val refusedByUser = "استعلام رد شده توسط کاربر"

    private fun Fragment.list(): RecyclerView = requireView().findViewById(R.id.recyclerView)

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun View.tap(id: Int) = findViewById<View>(id).performClick()

    /** The inquiries that a new-cargo row's suggestions button opens. */
    private fun inquiries(main: MainActivity, row: Int): RecyclerView {
        // The row's submit button opens that cargo's inquiries.
        main.newCargoList().row(row).tap(R.id.btn_submit)
        waitUntil { main.current() is InquiriesFragment }
        return main.current()!!.list()
    }

    @Test
    fun cargoListsShowTheirRows_andTheirActionsCarryTheRowsCargo() {
        val main = logIn(backend)
        val newCargo = main.newCargoList()
        newCargo.row(0).let { // offer 400100: no maximum price, no loading date
            // With no maximum price the freight text is empty, and the minimum is grouped with
            // commas.
            assertEquals(listOf("وانت", "", "2,000,000"), listOf(R.id.text_vehicle_capacity, R.id.text_freight, R.id.text_freight_min).map { id -> it.text(id) })
            // A row without a loading date hides its time.
            assertFalse(it.shown(R.id.lilTime))
        }
        // agreement 200100, loading 2026-01-01
        assertEquals(listOf("2,500,000", "2,000,000", "1404 / 10 / 11"), listOf(R.id.text_freight, R.id.text_freight_min, R.id.txtTime).map { newCargo.row(3).text(it) })
        val history = main.navigate(R.string.nav_cargo_history).list()
        // finished 300100: maximum 5500000, minimum 5000000, loading 2026-04-22
        assertEquals("5,500,000" to "1405 / 2 / 2", history.row(0).let { it.text(R.id.text_freight) to it.text(R.id.txtTime) })
        // Row 3 of the history carries cargo 300103, so the bill request gets the tapped row's
        // code.
        history.row(3).tap(R.id.btn_compensation_request)
        waitUntil { main.current() is BillRequestFragment }
        assertEquals("300103", main.current()!!.requireArguments().getString(CARGO_CODE))
    }

    @Test
    fun accountCheckOfTheCargoScreens_inactiveRefusedAndLost() {
        val main = logIn(backend, "09120000002")
        var dialog: Dialog? = null
        for (screen in listOf(null, R.string.nav_new_cargo, R.string.nav_cargo_history)) { // home's check first
            screen?.let { main.navigate(it) }
            // Comparing by identity with the previous dialog makes each screen's check show a new
            // dialog, not the one already seen.
            waitUntil { ShadowDialog.getLatestDialog().let { it !== dialog && it?.isShowing == true } }
            dialog = ShadowDialog.getLatestDialog()
            assertEquals("حساب کاربری شما غیرفعال می باشد", dialog.findViewById<TextView>(R.id.text_title).text)
            dialog.dismiss()
        }
        FastSave.getInstance().saveString("token", "stale")
        main.navigate(R.string.nav_cargo_history) // the account check and the list are refused
        // Waiting for the count rather than the text requires both refusals to have been shown.
        waitUntil { ShadowToast.shownToastCount() == 2 }
        assertEquals("#401: Unauthorized", ShadowToast.getTextOfLatestToast())
        // Reset so the next count starts from zero.
        ShadowToast.reset()
        // Stopping the server turns the following requests into connection failures.
        backend.server.stop()
        main.navigate(R.string.nav_new_cargo) // the account check; both lists end in the one ConnectionErrorResult
        waitUntil { ShadowToast.shownToastCount() == 2 }
        assertEquals(main.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun inquiryAnswer_isStoredByTheServer_andTheRowShowsIt() {
        val main = logIn(backend)
        val list = inquiries(main, 4) // agreement 200101
        assertEquals("در انتظار تایید استعلام" to "4,000,000", list.row(0).text(R.id.text_status) to list.row(0).text(R.id.text_freight))
        list.row(0).tap(R.id.btn_submit)
        // The acceptance is sent to the backend, and the row changes once the answered list comes
        // back.
        waitUntil { list.row(0).text(R.id.text_status) == accepted }
        // An answered inquiry shows neither answer button.
        assertFalse(list.row(0).shown(R.id.btn_submit) || list.row(0).shown(R.id.btn_reject))
        assertEquals(5f, list.row(1).findViewById<RatingBar>(R.id.rating).rating)
        assertEquals("10 نظر", list.row(1).text(R.id.text_score).trim())

        list.row(0).tap(R.id.text_phone)
        // Tapping the phone starts a dial intent for the company's number.
        nextStarted(main).let { assertEquals(Intent.ACTION_DIAL to "tel:09121031676", it.action to it.dataString) }
        list.row(0).performClick()
        // Tapping the row opens showCompany's dialog, titled with the company name.
        assertEquals("حمل کالای پارس", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.text_title).text)
        // Reopening fetches the list again, so the status comes from the server rather than from
        // the old rows.
        assertEquals(accepted, inquiries(main, 4).row(0).text(R.id.text_status))
    }

    @Test
    fun inquiryStatus_byIsUseAndIsReject() {
        val main = logIn(backend)
        val list = inquiries(main, 0) // offer 400100: isReject 1, isUse 1, isUse 2
        for ((i, status) in listOf(refusedByUser, accepted, "استعلام رد شده").withIndex()) {
            assertEquals(status, list.row(i).text(R.id.text_status))
            // An answered row offers no answer buttons, whatever its status.
            assertFalse(list.row(i).shown(R.id.btn_submit) || list.row(i).shown(R.id.btn_reject))
        }
        assertEquals("09121102947" to "", list.row(0).text(R.id.text_phone) to list.row(2).text(R.id.text_phone))

        val pending = inquiries(main, 1) // offer 400101: isUse 0, isReject 0
        // Only an unanswered inquiry shows both buttons, and rejecting it gives the status refused
        // by the user.
        assertTrue(pending.row(0).shown(R.id.btn_submit) && pending.row(0).shown(R.id.btn_reject))
        pending.row(0).tap(R.id.btn_reject)
        waitUntil { pending.row(0).text(R.id.text_status) == refusedByUser }
    }

    @Test
    fun notificationsShowTitleDateAndAnExpandableMessage() {
        val main = logIn(backend)
        val list = main.navigate(R.string.nav_messages).list()
        assertEquals("بار جدید ثبت شد" to "1405/09/24", list.row(0).text(R.id.text_title) to list.row(0).text(R.id.text_subtitle))
        // A notification without content hides the content view.
        assertFalse(list.row(4).shown(R.id.text_content))
        val long = list.row(3).findViewById<TextView>(R.id.text_content)
        assertTrue(long.text.endsWith("…"))
        long.performClick()
        // A tap expands the shortened message to full length, and a second tap shortens it again.
        assertTrue(long.text.length > 81 && !long.text.endsWith("…"))
        long.performClick()
        assertTrue(long.text.endsWith("…"))

        // Each row binds its own views, also when the list is replaced.
        (list.adapter as CargoListAdapter).setItems((0..5).map { Notification("t$it", "", "2026-01-01") })
        // Waiting per row lets the list lay out again after the replacement.
        for (i in 0..2) waitUntil { list.row(i).text(R.id.text_title) == "t$i" }
    }

    @Test
    fun loadDetailsBack_andCommentsClose_leaveTheirScreens() {
        val main = logIn(backend)
        main.navigate(R.string.nav_cargo_history).list().row(0).tap(R.id.lil_hour)
        waitUntil { main.current() is LoadFragment }
        // The details screen shows the tapped row's cargo code.
        assertEquals("300100", main.current()!!.requireView().text(R.id.text_code))
        main.current()!!.requireView().tap(R.id.btnDismiss)
        waitUntil { main.current() is CargoHistoryFragment }

        main.current()!!.list().row(0).tap(R.id.btn_submit)
        // The started intent is used to build CommentsActivity, since Robolectric only records
        // started activities and does not launch them.
        val comments = Robolectric.buildActivity(CommentsActivity::class.java, nextStarted(main)).setup().get()
        assertEquals("300100", comments.findViewById<TextView>(R.id.text_code).text)
        comments.findViewById<View>(R.id.btnDismiss).performClick()
        // The dismiss button finishes the activity.
        assertTrue(comments.isFinishing)
    }

    @Test
    fun vehicleText_isTheFirstFlagInTheAdaptersOrder() {
        // Inflating rows needs a themed context, which the wrapper adds to the application
        // context.
        val parent = FrameLayout(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Contractor))
        fun vehicle(offer: Boolean, flags: String): String {
            // An unattached fragment only serves as the host that the adapter constructor needs.
            val adapter = if (offer) CargoListAdapter(NewCargoFragment() as OfferCargoHost) else CargoListAdapter(CargoHistoryFragment() as FinishedCargoHost)
            adapter.setItems(arrayListOf(Gson().fromJson(flags, if (offer) GetOfferInCargoForContractor::class.java else GetFinishedInCargoForContractor::class.java)))
            // One row is created and bound directly, without a RecyclerView.
            return adapter.onCreateViewHolder(parent, 0).also { adapter.onBindViewHolder(it, 0) }.itemView.text(R.id.text_vehicle_capacity)
        }
        // Each pair gives flags and the vehicle text both adapters must show. Earlier flags win,
        // so vanet beats tereily and tak beats tereily; a vanet of 0 does not count, and kamyoonet
        // beats tak.
        for ((flags, text) in listOf(
            """{"vanet":"1","tereily":"1"}""" to "وانت", """{"vanet":"0","kamyoonet":"1","tak":"1"}""" to "کامیونت 2 تا 3 تن",
            """{"nohsadoYazdah":"1","joft":"1"}""" to "کامیون 4 تا 5 تن", """{"tak":"1","tereily":"1"}""" to "کامیون تا 10 تن",
            """{"joft":"1","tereily":"1"}""" to "کامیون تا 15 تن", """{"tereily":"1"}""" to "کامیون تا 28 تن", "{}" to "",
        )) assertEquals(flags, text to text, vehicle(false, flags) to vehicle(true, flags))
        // A Persian "۱" counts only for offers, which test flags through TextReplacer.isOne.
        assertEquals("" to "کامیون تا 10 تن", vehicle(false, """{"tak":"۱"}""") to vehicle(true, """{"tak":"۱"}"""))
    }

    @Test
    fun isOne_andTheNotificationDate() {
        // isOne trims spaces and accepts a Latin, Persian or Arabic-Indic one; 0, 11, empty and
        // null are not one.
        assertEquals(listOf(true, true, true, false, false, false, false), listOf("1", " ۱ ", "١", "0", "11", "", null).map(TextReplacer::isOne))
        // Only the first ten characters, the date part, are converted.
        assertEquals("1405/09/24", "2026-12-15 09:00:00".take(10).toFormat())
        // Text that is not a date comes back unchanged, and null gives an empty string.
        assertEquals("yesterday" to "", "yesterday".toFormat() to null.toFormat())
    }
}
