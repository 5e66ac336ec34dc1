/*
 * Covers the profile, edit profile and redress screens of the logged-in app. Screens are opened
 * from the profile's views or by inject, and each is awaited until resumed before its views are
 * read. Data goes from ServerRule into view models and bindings, and saves come back through a
 * reopened screen or FastSave's stored name. Paging, rotation and a pull-to-refresh built from
 * touch events are checked on the redress list, along with the date and amount formatters and the
 * type-3 result handling.
 */
package contractor

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.appizona.yehiahd.fastsave.FastSave
import contractor.data.remote.ApiClient
import contractor.dataModel.user.ProfileResponse
import contractor.ui.view.activity.LoginActivity
import contractor.ui.view.activity.MainActivity
import contractor.ui.view.fragment.Key
import contractor.ui.view.fragment.ProfileFragment
import contractor.ui.view.fragment.RedressFragment
import contractor.ui.view.fragment.Screen
import contractor.ui.view.fragment.pokeActivity
import contractor.ui.viewModel.AuthViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.ApiResultHandler
import unnamed.EditProfileFragment
import unnamed.Formatters
import unnamed.HomeFragment
import unnamed.PersianDateConverter
import unnamed.SuccessResult
import unnamed.TimestampFormatter
import java.io.File
import java.time.Duration
import java.util.GregorianCalendar

/** The profile, edit profile and redress screens, from the start against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule
    val backend = ServerRule()

    /**
     * Reads a child TextView's text as a String.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Read afresh each time; null if no name was ever saved.
     */
    private val name get() = FastSave.getInstance().getString("name", null)

    /** Opens the profile from the menu, taps one of its views (see redress, manage account) and returns the screen that opens. */
    private fun MainActivity.fromProfile(id: Int): Fragment {
        // The tap happens on the profile view, so the screen that opens replaces the profile.
        navigate(R.string.nav_profile).requireView().findViewById<View>(id).performClick()
        // The test waits until a fragment other than the profile is resumed, so the returned
        // fragment is the one just opened.
        waitUntil { current() !is ProfileFragment && current()?.isResumed == true }
        return current()!!
    }

    @Test
    fun navigationAndInjectOpenTheProfileScreens() {
        val main = logIn(backend)
        val profile = main.navigate(R.string.nav_profile)
        for (screen in listOf(Screen.Redress, Screen.EditProfile)) {
            // Injecting with Key.SrcKey and a Screen opens that screen, recognized by a fragment
            // tag equal to the enum name.
            profile.pokeActivity()!!.inject(src = null, desKey = Key.SrcKey, desVal = screen, bundle = null)
            waitUntil { main.current()?.tag == screen.name && main.current()!!.isResumed }
        }
        assertTrue(main.navigate(R.string.nav_home) is HomeFragment)
        // Going home leaves an empty back stack.
        assertEquals(0, main.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun profileShowsTheSession_reloadsWhenTheDialogCloses_andLogsOut() {
        val main = logIn(backend, "09120000003")
        val profile = main.navigate(R.string.nav_profile) as ProfileFragment
        // The mobile comes from the session right away; the name arrives later from the server.
        assertEquals("09120000003", profile.requireView().text(R.id.textMobile))
        val auth = ViewModelProvider(profile)[AuthViewModel::class.java]
        waitUntil { auth.profileLiveData.value?.firstName == "مریم" }

        profile.requireView().findViewById<View>(R.id.imgProfile).performClick()
        // Tapping the image creates a photo file in the cache directory.
        assertTrue(File(profile.currentPhotoPath).run { exists() && parentFile == main.cacheDir })

        val logout = { profile.requireView().findViewById<View>(R.id.layoutLogout).performClick(); ShadowDialog.getLatestDialog() }
        // The profile is cleared, so it only comes back if dismissing the dialog asks the server
        // again.
        auth.profileLiveData.value = null
        logout().findViewById<View>(R.id.btnDismiss).performClick()
        waitUntil { auth.profileLiveData.value?.firstName == "مریم" }
        logout().findViewById<View>(R.id.btnNext).performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted(main).component!!.className)
        assertNull(FastSave.getInstance().getString("token", null))
        // Logging in with another account shows that account's mobile, not the previous one.
        assertEquals("09120000001", logIn(backend, "09120000001").navigate(R.string.nav_profile).requireView().text(R.id.textMobile))
    }

    @Test
    fun editProfileIsFilledFromTheServer_andSubmitSavesIt() {
        val main = logIn(backend, "09120000003")
        val edit = main.fromProfile(R.id.layoutManageAccounts) as EditProfileFragment
        waitUntil { edit.binding.firstName.text.toString() == "مریم" }
        // The stored profile is fetched directly; each binding field is paired with its name, and
        // reflection reads the field of the same name for comparison.
        val stored = runBlocking { ApiClient.service().profile("09120000003", FastSave.getInstance().getString("token", null)) }
        for ((field, input) in edit.binding.fields) {
            assertEquals(field, ProfileResponse::class.java.getDeclaredField(field).apply { isAccessible = true }.get(stored), input.text.toString())
        }
        // For this account, the first mode starts checked.
        assertTrue(edit.binding.modeOne.isChecked)

        edit.binding.firstName.setText("زهرا")
        edit.binding.fax.setText("02100000000")
        edit.binding.modeTwo.performClick()
        edit.binding.btnSubmit.performClick()
        // The saved name is the first and last name joined by a space.
        waitUntil { name == "زهرا صادقی" }
        // The reopened screen loads from the server, so these values show the save reached it.
        val next = (main.fromProfile(R.id.layoutManageAccounts) as EditProfileFragment).binding
        waitUntil { next.firstName.text.toString() == "زهرا" }
        assertEquals("02100000000", next.fax.text.toString())
        assertTrue(next.modeTwo.isChecked)
    }

    /** Drags the list's pull-to-refresh down, as a finger does. */
    private fun SwipeRefreshLayout.pull() {
        // Every event uses the same time. The drag runs from 10 to 900, far past the distance that
        // starts a refresh.
        val time = SystemClock.uptimeMillis()
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f,
            MotionEvent.ACTION_MOVE to 900f, MotionEvent.ACTION_UP to 900f)) {
            dispatchTouchEvent(MotionEvent.obtain(time, time, action, 100f, y, 0))
        }
        // A second of main-looper time lets the spinner's animation run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Robolectric steps the spinner's animation but never calls its view's end callback: call it as the last frame would.
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(children.first { it !is RecyclerView })
    }

    @Test
    fun redressListPages_refreshes_andShowsFollowUps() {
        logIn(backend)
        // Reopened with the session saved, the app goes straight to the main activity, held here to turn it.
        val screen = Robolectric.buildActivity(MainActivity::class.java, nextStarted(Robolectric.buildActivity(LoginActivity::class.java).setup().get())).setup()
        // The controller is kept so recreate can rebuild the activity later.
        val main = screen.get()
        // The main activity's first fragment must be in place before the profile is opened.
        waitUntil { main.current() != null }
        val redress = main.fromProfile(R.id.btnSeeRedress)
        val list = redress.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The first page has ten rows. A zero freight shows as "0", while the second row's freight
        // is grouped with commas.
        assertEquals(10, rows(list))
        assertEquals(listOf("500100", "اصفهان", "( اصفهان )", "تبریز", "( آذربایجان شرقی )", "آسیب به بار در مسیر", "0"),
            listOf(R.id.text_code, R.id.text_start_city, R.id.text_start_state, R.id.text_stop_city, R.id.text_stop_state,
                R.id.text_description, R.id.text_freight).map { list.row(0).text(it) })
        assertEquals("300,000", list.row(1).text(R.id.text_freight))

        // Back at the end again before page 2 arrives: no further page is asked for.
        list.scrollBy(0, 100_000)
        // Moving away from the end and back before page 2 arrives must not ask again; currentPage
        // stays at 2.
        list.scrollBy(0, -50)
        list.scrollBy(0, 50)
        assertEquals(2, RedressFragment::class.java.getDeclaredField("currentPage").apply { isAccessible = true }.get(redress))
        waitUntil { list.adapter!!.itemCount == 12 }
        assertEquals("500111", list.row(11).text(R.id.text_code))

        // Turned, the screen starts again from page 1 alone; a pull at the top reloads page 1 alone and its spinner stops.
        screen.recreate()
        // Recreate builds a new fragment, so the old list is no longer read.
        waitUntil { screen.get().current() is RedressFragment && screen.get().current()!!.isResumed }
        val again = screen.get().current()!!.requireView() as SwipeRefreshLayout
        val fresh = again.findViewById<RecyclerView>(R.id.recyclerView)
        // After the restart only page 1 is loaded.
        assertEquals(10, rows(fresh))
        fresh.scrollBy(0, 100_000)
        waitUntil { fresh.adapter!!.itemCount == 12 }
        fresh.scrollBy(0, -100_000)
        again.pull()
        // The pull from the top leaves page 1 alone, ten rows, and the spinner stops.
        waitUntil { fresh.adapter!!.itemCount == 10 && !again.isRefreshing }

        // The second row's button opens its follow-ups dialog, titled with that row's code.
        fresh.row(1).findViewById<View>(R.id.btn_submit).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(main.getString(R.string.follow_ups_of, "500101"), dialog.findViewById<TextView>(R.id.text_title).text.toString())
        val followUps = dialog.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(2, rows(followUps))
        val row = { i: Int -> followUps.getChildAt(i).let { v -> listOf(R.id.txtTime, R.id.text_title, R.id.text_freight).map { v.text(it) } } }
        // A follow-up's time reads year/month/day hour:minute. The first follow-up shows a status
        // text in the amount field, and the second shows an amount with separators.
        assertEquals(listOf("1405/8/11 10:04", "محمد کریمی", "در حال بررسی"), row(0))
        assertEquals(listOf("1405/8/13 16:30", "رضا محمدی", "240,000"), row(1))
    }

    @Test
    fun persianDates_andAmountFormats() {
        // GregorianCalendar months start at 0, hence m - 1; the result is year/month/day without
        // zero padding.
        fun persian(y: Int, m: Int, d: Int) = PersianDateConverter().run { convert(GregorianCalendar(y, m - 1, d)); "$year/$month/$day" }
        // These cases fall on and just before the Persian new year, so the last month ends on day
        // 30 in one year and on day 29 in another.
        assertEquals("1405/1/1", persian(2026, 3, 21))
        assertEquals("1403/12/30", persian(2025, 3, 20))
        assertEquals("1402/12/29", persian(2024, 3, 19))
        assertEquals("1405/8/11 10:04", TimestampFormatter().apply { timestamp = GregorianCalendar(2026, 10, 2, 10, 4).timeInMillis }.format())
        // Thousands are grouped with commas, while zero and values below 1000 are printed as they
        // are.
        assertEquals("1,500,000", Formatters.priceFormat.format(1_500_000))
        assertEquals("0", Formatters.priceFormat.format(0))
        assertEquals("999", Formatters.priceFormat.format(999))
    }

    @Test
    fun type3_checksModeOneOnlyForOne_andSavesFirstAndLastName() {
        // The second account's mode is not one, and its saved name is the inactive-account label.
        val main = logIn(backend, "09120000002")
        val edit = main.fromProfile(R.id.layoutManageAccounts) as EditProfileFragment
        waitUntil { edit.binding.modeTwo.isChecked }
        assertEquals("حساب غیرفعال", name)
        // Case 3 is applied directly to successful profile results.
        val handler = ApiResultHandler(edit, 3)
        // Only the ASCII "1" checks the first mode; null and the Persian digit do not. Alternating
        // the cases shows the switch is set each way on every result.
        for ((mode, one) in listOf("1" to true, null to false, "1" to true, "۱" to false)) {
            runBlocking { handler.handleResult(SuccessResult(ProfileResponse(firstName = "A", lastName = "B", mode = mode))) }
            assertEquals("$mode", one, edit.binding.modeOne.isChecked)
        }
        // Every result saves its name, so the last one, "A B", remains.
        assertEquals("A B", name)
    }

    @Test
    fun refusedToken_showsCodeAndMessage_andLostConnectionItsMessage() {
        val main = logIn(backend)
        // With a wrong token, opening edit profile shows the 401 toast.
        FastSave.getInstance().saveString("token", "wrong")
        val edit = main.fromProfile(R.id.layoutManageAccounts) as EditProfileFragment
        waitUntil { ShadowToast.getTextOfLatestToast() == "#401: Unauthorized" }
        // With the server stopped, submitting shows the connection-error toast.
        backend.server.stop()
        edit.binding.btnSubmit.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == main.getString(R.string.connection_error) }
    }
}
