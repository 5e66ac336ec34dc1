/*
 * Logs in against a fresh BackendServer and walks MainActivity through each screen, pressing
 * buttons in list rows and waiting until the fragment container shows the screen that button
 * should open. Every wait goes through waitUntil, because the server answers on other threads and
 * the main looper must be run for those answers to land. back() pops the fragment back stack, so
 * the line after it works on the screen that was shown before. Row counts and texts are the ones
 * the server gives this mobile from its seed.
 */
package contractor

import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import contractor.ui.view.activity.CommentsActivity
import contractor.ui.view.fragment.LoadFragment
import contractor.ui.view.fragment.ProfileFragment
import contractor.ui.view.fragment.RedressFragment
import contractor.ui.view.fragment.WalletFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import unnamed.BillFormFragment
import unnamed.BillNoteFragment
import unnamed.BillRequestFragment
import unnamed.BillReviewFragment
import unnamed.CargoFormFragment
import unnamed.CargoHistoryFragment
import unnamed.EditProfileFragment
import unnamed.HomeFragment
import unnamed.InProgressCargoFragment
import unnamed.InquiriesFragment
import unnamed.MessagesFragment
import unnamed.NewCargoFragment

/** Logs in and opens every screen from the start, each showing its first data from the server. */
@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    /**
     * Kotlin puts the annotation on the getter, because JUnit needs a public member for a rule.
     * Each test gets its own server on a free port, with accounts built afresh from the seed.
     */
    @get:Rule
    val backend = ServerRule()

    private fun View.list(id: Int) = findViewById<RecyclerView>(id)

    /**
     * row() first scrolls the row into view and waits for its view holder, so the id is looked up
     * inside a laid-out row.
     */
    private fun RecyclerView.click(row: Int, id: Int) = row(row).findViewById<View>(id).performClick()

    @Test
    fun everyScreenOpensWithItsData() {
        val main = logIn(backend, "09120000003")
        // popBackStackImmediate pops at once, so the next line already sees the previous fragment
        // without running the looper.
        val back = { main.supportFragmentManager.popBackStackImmediate() }

        val home = main.current() as HomeFragment
        // The home answer's cargo kinds become radio buttons once it arrives; two is the count
        // this account expects.
        waitUntil { home.requireView().findViewById<RadioGroup>(R.id.kinds).childCount == 2 }
        home.requireView().findViewById<View>(R.id.btn_submit).performClick()
        // Any fragment the manager holds counts here, not only the one in fragment_container.
        waitUntil { main.supportFragmentManager.fragments.any { it is CargoFormFragment } }

        // 3 offers, then 4 agreements, in one concatenated list
        main.newCargoList()
        assertTrue(main.current() is NewCargoFragment)
        // Row 3 is the first agreement, after the three offers. Each pair names a button in that
        // row and the screen it must open. newCargoList() opens the list again from the menu on
        // every round, so each click starts from the same list.
        for ((id, screen) in listOf(R.id.btn_submit to InquiriesFragment::class, R.id.text_description to LoadFragment::class,
            R.id.btn_reject to BillNoteFragment::class, R.id.lil_hour to BillFormFragment::class)) {
            main.newCargoList().click(3, id)
            waitUntil { screen.isInstance(main.current()) }
        }
        // Row 0 is an offer, and there the same lil_hour button opens the bill review instead of
        // the bill form.
        main.newCargoList().click(0, R.id.lil_hour)
        waitUntil { main.current() is BillReviewFragment }
        back()

        val inquiries = main.newCargoList().let {
            it.click(0, R.id.btn_submit)
            waitUntil { main.current() is InquiriesFragment }
            main.current()!!.requireView().list(R.id.recyclerView)
        }
        // rows() waits until at least one row is laid out, then counts the adapter's items, so all
        // three inquiries count even if some are off screen.
        assertEquals(3, rows(inquiries))

        val history = main.navigate(R.string.nav_cargo_history) as CargoHistoryFragment
        // The first finished cargo's compensation button opens the request form. After back, its
        // submit button starts CommentsActivity, and only the started intent is checked, without
        // building that activity.
        history.requireView().list(R.id.recyclerView).click(0, R.id.btn_compensation_request)
        waitUntil { main.current() is BillRequestFragment }
        back()
        main.current()!!.requireView().list(R.id.recyclerView).click(0, R.id.btn_submit)
        assertEquals(CommentsActivity::class.java.name, nextStarted(main).component!!.className)

        val inProgress = main.navigate(R.string.nav_in_progress) as InProgressCargoFragment
        // Ten is one full page of the server's paging (PAGE_SIZE).
        assertEquals(10, rows(inProgress.requireView().list(R.id.recyclerView)))

        val profile = main.navigate(R.string.nav_profile) as ProfileFragment
        // The server writes the logged-in mobile into the profile, so the text must equal the
        // mobile logIn used.
        assertEquals("09120000003", profile.requireView().findViewById<TextView>(R.id.textMobile).text.toString())
        profile.requireView().findViewById<View>(R.id.btnSeeRedress).performClick()
        waitUntil { main.current() is RedressFragment }
        assertEquals(10, rows(main.current()!!.requireView().list(R.id.recyclerView)))
        back()
        main.current()!!.requireView().findViewById<View>(R.id.layoutManageAccounts).performClick()
        // The safe cast keeps polling while another fragment is still current or its binding has
        // no name yet.
        waitUntil { (main.current() as? EditProfileFragment)?.binding?.firstName?.text?.toString() == "مریم" }

        val wallet = main.navigate(R.string.nav_wallet) as WalletFragment
        // The wallet arrives asynchronously, and the amount shows with grouping commas.
        waitUntil { wallet.requireView().findViewById<TextView>(R.id.text_freight).text.contains("2,500,000") }
        wallet.requireView().findViewById<View>(R.id.btn_submit).performClick()
        // Robolectric records the dialog that submit shows, so its isShowing can be checked
        // without looking it up in a view.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        val messages = main.navigate(R.string.nav_messages) as MessagesFragment
        assertEquals(6, rows(messages.requireView().list(R.id.recyclerView)))
    }
}
