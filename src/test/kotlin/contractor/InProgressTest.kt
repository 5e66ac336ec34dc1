/*
 * Drives the in-progress cargo screen of the logged-in app: the first page, the next page when the
 * list reaches its end, a pull back to page 1, a bill's drivers shown and hidden, and the handling
 * of account and network errors. The helpers keep the screen's fragment, list and swipe layout in
 * lateinit fields that show sets each time the screen opens, so they always read the screen shown
 * last. The first load and a refresh are meant to use a ProgressDialog and later pages the swipe
 * spinner, and both are counted through Robolectric's record of shown dialogs.
 */
package contractor

import android.app.ProgressDialog
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.appizona.yehiahd.fastsave.FastSave
import contractor.data.model.getInProgress.GetInProgressCargoResponseItem
import contractor.ui.view.activity.MainActivity
import contractor.ui.viewModel.InProgressCargoViewModel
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
import unnamed.AppResult
import unnamed.BillViewHolder
import unnamed.MessageDialog
import unnamed.MultiViewAdapter

/** The in-progress cargo, paged from the server, and its bills' drivers. */
@RunWith(RobolectricTestRunner::class)
class InProgressTest {
    @get:Rule
    val backend = ServerRule()

    private lateinit var screen: androidx.fragment.app.Fragment
    private lateinit var list: RecyclerView
    private lateinit var swipe: SwipeRefreshLayout

    /**
     * show must run before any helper that reads screen, list or swipe, or the lateinit fields
     * throw.
     */
    private fun MainActivity.show() = navigate(R.string.nav_in_progress).let {
        screen = it
        list = it.requireView().findViewById(R.id.recyclerView)
        swipe = it.requireView().findViewById(R.id.swipeRefreshLayout)
    }

    /**
     * By default the first test account is used, whose cargo fills two pages with twelve bills.
     */
    private fun open(mobile: String = "09120000001") = logIn(backend, mobile).apply { show() }

    /**
     * The cast assumes the row is a bill row.
     */
    private fun bill(row: Int) = (list.getChildViewHolder(list.row(row)) as BillViewHolder).binding

    /**
     * The codes are read from the adapter's own data with an unchecked cast, so they match exactly
     * what the list holds.
     */
    private fun codes() = ((list.adapter as MultiViewAdapter).data as List<GetInProgressCargoResponseItem>).map { it.freeGoodCode }

    /** How often the progress dialog was shown, and whether it shows now. */
    private fun dialogShown() = ShadowDialog.getShownDialogs().count { it is ProgressDialog }

    /**
     * True only while a ProgressDialog is still on screen.
     */
    private fun dialogShows() = ShadowDialog.getShownDialogs().any { it is ProgressDialog && it.isShowing }

    /**
     * The most recent MessageDialog still showing, or null if none is.
     */
    private fun message() = ShadowDialog.getShownDialogs().lastOrNull { it is MessageDialog && it.isShowing }

    /** A fling to the end of the list. */
    private fun toEnd() = list.run { scrollBy(0, -100_000); scrollBy(0, 100_000) }

    /** A pull on the list: the spinner shows and the screen's listener runs. */
    private fun refresh() {
        // The spinner is set first, as a real pull would set it. The listener is read from the
        // private mListener field because SwipeRefreshLayout has no getter for it.
        swipe.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test
    fun inProgressCargoPages() {
        val main = open()
        // rows lays out the list and returns its row count; the first page holds ten bills.
        assertEquals(10, rows(list))
        // The texts are joined in binding-field order; the freight is shown with thousands
        // separators.
        assertEquals("باربری ایران ترابر|02140000000|در حال بارگیری|سیمان|کفی|شیراز|رشت|فارس|گیلان|4,000,000|600100|کیسه|8|1|کرایه|شماره شرکت حمل|11 / 10 / 1404|زمان بارگیری",
            with(bill(0)) { listOf(textCompanyName, textPhone, textStatus, textGoodsTypeName, textVehicleTypeName, textStartCity, textStopCity,
                textStartState, textStopState, textFreight, textCode, txvPacket, textWeight, txvCount, lblPrice, lblPhone, txtTime, lblTime) }
                .joinToString("|") { it.text })
        // The seventh bill's data leaves its time row hidden.
        assertEquals(View.GONE, bill(6).lilTime.visibility)
        // a loading date in another format hides the time row that its holder showed
        val adapter = list.adapter as MultiViewAdapter
        (adapter.data as ArrayList<GetInProgressCargoResponseItem>).apply { set(0, get(0).copy(loadingDate = "1404/10/11")) }
        // Rebinding the same holder with a loading date in a different format checks that binding
        // hides the time row, so a recycled holder cannot keep a stale one.
        adapter.bindViewHolder(list.getChildViewHolder(list.row(0)), 0)
        assertEquals(View.GONE, bill(0).lilTime.visibility)

        // page 2 with the spinner (unless its answer is already in), not the dialog
        val shown = dialogShown()
        // The shown count was taken just before, so any ProgressDialog from paging would raise it.
        toEnd()
        // The answer can come back before this check runs, so a Success result is accepted in
        // place of the spinner.
        assertTrue(swipe.isRefreshing || ViewModelProvider(screen)[InProgressCargoViewModel::class.java].cargos.value is AppResult.Success)
        waitUntil { !swipe.isRefreshing }
        // Page 2 appends two bills, giving twelve consecutive codes.
        assertEquals((600100..600111).map { "$it" }, codes())
        toEnd() // lastPage 2 reached: nothing more is asked for
        assertFalse(swipe.isRefreshing)
        // Paging never showed a ProgressDialog.
        assertEquals(shown, dialogShown())

        // page 1 again, with the dialog
        refresh()
        // A refresh empties the list at once and shows the dialog exactly once.
        assertTrue(codes().isEmpty() && dialogShown() == shown + 1)
        waitUntil { !swipe.isRefreshing }
        assertFalse(dialogShows())
        assertEquals((600100..600109).map { "$it" }, codes())

        // leaving the screen stops its collectors
        val cargos = ViewModelProvider(screen)[InProgressCargoViewModel::class.java].cargos
        main.navigate(R.string.nav_home)
        // A subscription count of zero after leaving shows the screen's collectors stop with its
        // view.
        waitUntil { cargos.subscriptionCount.value == 0 }
    }

    @Test
    fun driversOfABill() {
        open()
        // Bills have 0, 1 or 2 drivers, repeating by row, so rows divisible by 3 hide the driver
        // button.
        rows(list)
        // 0, 1, 2, 0... drivers; scrolling down and back binds recycled holders to other bills
        for (row in (0..9) + (9 downTo 0)) assertEquals("row $row", if (row % 3 == 0) View.GONE else View.VISIBLE, bill(row).btnShowDriver.visibility)
        // The third bill has two drivers.
        val bill = bill(2)
        bill.btnShowDriver.performClick()
        assertEquals(View.VISIBLE, bill.layoutDrivers.visibility)
        // Drivers load asynchronously, so the test waits for both rows.
        waitUntil { bill.driverRecycler.childCount == 2 }
        val driver = bill.driverRecycler.getChildAt(1)
        assertEquals("رضا محمدی 09121847333", listOf(R.id.driverName, R.id.driverMobile).joinToString(" ") { driver.findViewById<TextView>(it).text })
        // A second click on the same button hides the drivers again.
        bill.btnShowDriver.performClick()
        assertEquals(View.GONE, bill.layoutDrivers.visibility)
    }

    /** Type 7: inactive shows the MessageDialog; a refusal and a lost connection show their toasts and close the dialog. */
    @Test
    fun accountCheckAndErrors() {
        // The second test account is inactive.
        val main = logIn(backend, "09120000002")
        // The home screen shows its own check first; it must be dismissed so message() finds the
        // in-progress screen's dialog.
        waitUntil { message() != null } // the home screen's own check
        message()!!.findViewById<View>(R.id.btnDismiss).performClick()
        main.show()
        waitUntil { message() != null }
        assertEquals("حساب کاربری شما غیرفعال می باشد", message()!!.findViewById<TextView>(R.id.text_title).text)
        message()!!.findViewById<View>(R.id.btnDismiss).performClick()
        assertNull(message())
        // The list still loads for an inactive account.
        assertEquals(10, rows(list))

        // A rejected token yields two toasts, one with the status code prefixed and one with the
        // plain message, and the dialog closes.
        FastSave.getInstance().saveString("token", "stale")
        main.show()
        waitUntil { ShadowToast.showedToast("#401: Unauthorized") && ShadowToast.showedToast("Unauthorized") }
        assertFalse(dialogShows())

        // With the server stopped, the screen shows the connection-error toast.
        backend.server.stop()
        main.show()
        waitUntil { ShadowToast.showedToast("خطا در ارتباط با سرور") && !dialogShows() }
    }

    /** The adapter announces each page's rows once; a refresh, even of one row (09120000004's one bill), shows no row twice. */
    @Test
    fun pagingAndRefresh_noRowTwice() {
        // For each account, the expected adapter changes in order. The first account gets 2 rows
        // inserted at 10 by page 2, then its 12 rows removed and 10 inserted by the refresh. The
        // fourth account has 1 row removed and 1 inserted.
        for ((mobile, expected) in listOf("09120000001" to listOf("10+2", "0-12", "0+10"), "09120000004" to listOf("0-1", "0+1"))) {
            // Without a token, logIn goes through mobile entry again for the next account.
            FastSave.getInstance().deleteValue("token") // logged out, so the launcher asks for the mobile
            logIn(backend, mobile).show()
            rows(list)
            val changes = mutableListOf<String>()
            // The observer is registered after the first page, so that page's insert is not
            // recorded.
            list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeInserted(start: Int, count: Int) { changes += "$start+$count" }
                override fun onItemRangeRemoved(start: Int, count: Int) { changes += "$start-$count" }
            })
            // Page 2 is only fetched when the first page is full.
            if (codes().size == 10) {
                toEnd()
                waitUntil { codes().size == 12 }
            }
            refresh()
            waitUntil { !swipe.isRefreshing }
            assertEquals(expected, changes)
            // No code appears twice after the refresh.
            assertEquals(codes().distinct(), codes())
        }
    }
}
