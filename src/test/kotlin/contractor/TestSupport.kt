/*
 * Holds the helpers that the Robolectric tests share. ServerRule gives each test its own server,
 * and waitUntil runs the main looper until a condition holds. logIn chains LoginActivity,
 * OtpActivity and MainActivity: Robolectric only records each started intent, so nextStarted picks
 * it up and the next activity is built with it by hand. navigate, newCargoList, row and rows drive
 * MainActivity's menu and lists, and each waits until its views exist.
 */
package contractor

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import contractor.data.remote.ApiClient
import contractor.ui.view.activity.LoginActivity
import contractor.ui.view.activity.MainActivity
import contractor.ui.view.activity.OtpActivity
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import server.BackendServer

/** Starts the backend stand-in on a free loopback port and points the app at it. */
class ServerRule : ExternalResource() {
    lateinit var server: BackendServer

    override fun before() {
        // Port 0 lets the system choose a free port, and url() reports the port actually bound.
        server = BackendServer.start(0)
        System.setProperty(ApiClient.SERVER_SETTING, server.url())
    }

    /**
     * A delay of 0 stops the server without waiting for exchanges in progress.
     */
    override fun after() = server.stop()
}

/** Runs the main looper until the condition holds: the server answers on other threads. */
fun waitUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    // The deadline is wall-clock time, defaulting to 10 s. After it passes, the condition is still
    // checked once more after a final idle, and then check throws IllegalStateException.
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        // idle() runs the tasks queued on the main thread by now, including callbacks that the
        // server's answers posted from other threads.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMillis ms" }
        Thread.sleep(10)
    }
}

/** The activity that the given one starts next, once it has. */
fun nextStarted(activity: Activity): Intent {
    var next: Intent? = null
    // nextStartedActivity removes the intent it returns, so it is kept in next the moment it
    // appears.
    waitUntil { shadowOf(activity).nextStartedActivity?.also { next = it } != null }
    return next!!
}

/** Types the mobile on the login screen and returns the OTP screen that opens. */
fun requestCode(mobile: String): OtpActivity {
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    login.findViewById<EditText>(R.id.editMobile).setText(mobile)
    login.findViewById<View>(R.id.buttonLogin).performClick()
    // OtpActivity is built with the intent that LoginActivity started, so it sees whatever the
    // login screen put in it.
    return Robolectric.buildActivity(OtpActivity::class.java, nextStarted(login)).setup().get()
}

/**
 * Each box takes one character, so the code needs at least six, or substring throws. The server's
 * codes are six digits with leading zeros kept, for example "004215".
 */
fun typeCode(otp: OtpActivity, code: String) =
    listOf(R.id.txtCode1, R.id.txtCode2, R.id.txtCode3, R.id.txtCode4, R.id.txtCode5, R.id.txtCode6)
        .forEachIndexed { i, id -> otp.findViewById<EditText>(id).setText(code.substring(i, i + 1)) }

/** Logs in with the code the server sent and returns the main activity it lands in. */
fun logIn(backend: ServerRule, mobile: String = "09120000001"): MainActivity {
    val otp = requestCode(mobile)
    typeCode(otp, backend.server.sentCode(mobile))
    otp.findViewById<View>(R.id.btnGetCode).performClick()
    val main = Robolectric.buildActivity(MainActivity::class.java, nextStarted(otp)).setup().get()
    // Landing counts once a fragment sits in the container.
    waitUntil { main.current() != null }
    return main
}

fun FragmentActivity.current(): Fragment? = supportFragmentManager.findFragmentById(R.id.fragment_container)

/** Opens a top-level screen from the main activity's menu, as a user taps it. */
fun MainActivity.navigate(title: Int): Fragment {
    findViewById<View>(R.id.btnMenu).performClick()
    val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
    // The popup's content view is either the ListView itself or a group whose first child is the
    // list.
    val list = popup.contentView.let { it as? ListView ?: (it as ViewGroup).getChildAt(0) as ListView }
    // Titles are compared with the string resource's text, and first() throws
    // NoSuchElementException when the menu has no such item.
    val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).title == getString(title) }
    list.performItemClick(null, position, list.adapter.getItemId(position))
    // The wait lasts until the container's fragment has a tag and is resumed, so requireView()
    // works on it.
    waitUntil { current()?.tag != null && current()!!.isResumed }
    return current()!!
}

/** The new-cargo screen's list once both its parts have come: it asks for offers and agreements side by side (3 + 4 in the seed). */
fun MainActivity.newCargoList(): androidx.recyclerview.widget.RecyclerView =
    navigate(R.string.nav_new_cargo).requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)
        .apply { waitUntil { adapter?.itemCount == 7 } }

/** The list's row at the position, once the list holds it, scrolled into view. */
fun androidx.recyclerview.widget.RecyclerView.row(position: Int): View {
    waitUntil { (adapter?.itemCount ?: 0) > position }
    // scrollToPosition only asks for layout, and the holder exists once the looper has laid it
    // out, hence the second wait.
    scrollToPosition(position)
    waitUntil { findViewHolderForAdapterPosition(position) != null }
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** The rows a list shows, once it shows at least one. */
fun rows(list: androidx.recyclerview.widget.RecyclerView): Int {
    // Waiting for one laid-out child means the first answer has arrived. itemCount then counts
    // every item, including rows off screen.
    waitUntil { list.childCount > 0 }
    return list.adapter!!.itemCount
}
