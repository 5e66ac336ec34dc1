package contractor

import android.app.ProgressDialog
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.appizona.yehiahd.fastsave.FastSave
import com.google.gson.JsonObject
import contractor.data.model.getInProgress.GetInProgressCargoResponseItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.BillViewHolder
import unnamed.ItemAdaptiveBillBinding
import unnamed.MultiViewAdapter

@RunWith(RobolectricTestRunner::class)
class InProgressTest {
    @get:Rule
    val backend = ServerRule()

    private lateinit var list: RecyclerView
    private lateinit var swipe: SwipeRefreshLayout

    /** Logs in and opens the in-progress cargo from the menu. */
    private fun open(mobile: String = "09120000001") = logIn(backend, mobile).apply { show() }

    private fun contractor.ui.view.activity.MainActivity.show() {
        val view = navigate(R.string.nav_in_progress).requireView()
        list = view.findViewById(R.id.recyclerView)
        swipe = view.findViewById(R.id.swipeRefreshLayout)
    }

    private fun bill(row: Int): ItemAdaptiveBillBinding {
        list.scrollToPosition(row)
        waitUntil { list.findViewHolderForAdapterPosition(row) != null }
        return (list.findViewHolderForAdapterPosition(row) as BillViewHolder).binding
    }

    private fun codes() = ((list.adapter as MultiViewAdapter).data as List<GetInProgressCargoResponseItem>).map { it.freeGoodCode!! }

    private fun progress() = ShadowDialog.getShownDialogs().filterIsInstance<ProgressDialog>()

    /** Scrolls to the end of the list, as a user's fling does. */
    private fun toEnd() {
        list.scrollBy(0, -100_000)
        list.scrollBy(0, 100_000)
    }

    private fun refresh() {
        swipe.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    private val seedCodes = (600100..600111).map { "$it" }

    @Test
    fun job7_pagesToLastPage_refreshesFromPageOne() {
        open()
        assertEquals(10, rows(list))
        assertTrue(progress().size == 1 && !progress()[0].isShowing)
        val first = bill(0)
        assertEquals("باربری ایران ترابر|02140000000|در حال بارگیری|سیمان|کفی|شیراز|رشت|فارس|گیلان|4,000,000|600100|کیسه|8|1|کرایه|شماره شرکت حمل|11 / 10 / 1404|زمان بارگیری",
            with(first) { listOf(textCompanyName, textPhone, textStatus, textGoodsTypeName, textVehicleTypeName, textStartCity, textStopCity,
                textStartState, textStopState, textFreight, textCode, txvPacket, textWeight, txvCount, lblPrice, lblPhone, txtTime, lblTime) }
                .joinToString("|") { it.text })
        assertEquals(View.GONE, bill(6).lilTime.visibility)

        // page 2 with the swipe spinner, not the dialog
        toEnd()
        assertTrue(swipe.isRefreshing)
        assertFalse(progress().any { it.isShowing })
        waitUntil { !swipe.isRefreshing }
        assertEquals(seedCodes, codes())
        // lastPage is 2: no further page is asked for
        toEnd()
        assertFalse(swipe.isRefreshing)

        refresh()
        assertEquals(emptyList<String>(), codes())
        assertTrue(progress().last().isShowing)
        waitUntil { !swipe.isRefreshing }
        assertFalse(progress().last().isShowing)
        assertEquals(seedCodes.take(10), codes())
    }

    @Test
    fun job8_driversButtonOnlyWithDrivers_togglesDriverRows() {
        open()
        rows(list)
        // bills have 0, 1, 2, 0... drivers; scrolling down and back binds recycled holders to other bills
        for (row in (0..9) + (9 downTo 0)) assertEquals("row $row", if (row % 3 == 0) View.GONE else View.VISIBLE, bill(row).btnShowDriver.visibility)
        val bill = bill(2)
        bill.btnShowDriver.performClick()
        assertEquals(View.VISIBLE, bill.layoutDrivers.visibility)
        waitUntil { bill.driverRecycler.childCount == 2 }
        val driver = bill.driverRecycler.getChildAt(1)
        assertEquals("رضا محمدی 09121847333", listOf(R.id.driverName, R.id.driverMobile).joinToString(" ") { driver.findViewById<TextView>(it).text })
        bill.btnShowDriver.performClick()
        assertEquals(View.GONE, bill.layoutDrivers.visibility)
    }

    /** The adapter announces each page's rows once; a refresh of a one-row list does not show it twice. */
    @Test
    fun pagingAndRefresh_neverShowARowTwice() {
        val main = open()
        assertEquals(10, rows(list))
        val changes = mutableListOf<String>()
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(start: Int, count: Int) { changes += "$start+$count" }
            override fun onItemRangeRemoved(start: Int, count: Int) { changes += "$start-$count" }
        })
        toEnd()
        waitUntil { codes().size == 12 }
        refresh()
        waitUntil { codes().size == 10 }
        assertEquals(listOf("10+2", "0-12", "0+10"), changes)

        // the server now holds one bill in progress
        val account = (backend.server.javaClass.getDeclaredField("accounts").apply { isAccessible = true }.get(backend.server) as Map<*, *>)["09120000001"]!!
        val bills = (account.javaClass.getDeclaredField("data").apply { isAccessible = true }.get(account) as JsonObject).getAsJsonArray("inprogress")
        while (bills.size() > 1) bills.remove(1)
        main.show()
        assertEquals(1, rows(list))
        refresh()
        waitUntil { !swipe.isRefreshing }
        assertEquals(listOf("600100"), codes())
    }

    @Test
    fun job7_accountCheck_andErrors() {
        val main = open("09120000002")
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.text_title)?.text == "حساب کاربری شما غیرفعال می باشد" }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDismiss).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(10, rows(list))

        FastSave.getInstance().saveString("token", "stale")
        main.show()
        waitUntil { ShadowToast.showedToast("#401: Unauthorized") && ShadowToast.showedToast("Unauthorized") }
        assertFalse(progress().any { it.isShowing })

        backend.server.stop()
        main.show()
        waitUntil { ShadowToast.showedToast("خطا در ارتباط با سرور") }
        waitUntil { progress().none { it.isShowing } }
    }
}
