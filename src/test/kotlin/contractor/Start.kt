/*
 * Runs the app interactively from a console: main hands StartSession to JUnitCore so Robolectric
 * sets up the Android environment. Building the session calls launcher() inside the field
 * initializer, which fixes the clock and starts the server before LoginActivity is built. run()
 * then loops: settle() runs the looper and follows started or finished activities, screen() prints
 * what shows, and one stdin command acts on the topmost dialog, popup menu or activity. activities
 * is a stack whose last entry is the current activity, and the session ends when it empties or
 * input ends.
 */
package contractor

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ListView
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import contractor.data.remote.ApiClient
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.BackendServer
import java.time.Duration
import java.time.Instant
import kotlin.system.exitProcess

/**
 * The program's start (./start.sh): starts the backend stand-in, launches the launcher activity under
 * Robolectric and prints what the screen shows. Commands on stdin: `type <id> <text or rating>`, `click <id or text>[#N]`,
 * `scroll`, `back`, `quit`; they act on the topmost dialog that shows, else on the activity.
 */
fun main() {
    // runClasses catches a failing run instead of throwing, so a crash is printed as a stack trace
    // rather than ending the JVM early.
    JUnitCore.runClasses(StartSession::class.java).failures.forEach { println(it.trace) }
    exitProcess(0) // the server's threads would keep the JVM alive
}

@RunWith(RobolectricTestRunner::class)
class StartSession {
    /**
     * launcher() runs during field initialization, before any test method, so the first activity
     * already finds the server property set.
     */
    private val activities = mutableListOf(Robolectric.buildActivity(Class.forName(launcher()) as Class<Activity>).setup().get())
    private val activity get() = activities.last()

    private fun launcher(): String {
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli()) // the host's clock starts at 1970
        // -Dport picks the port, and 8080 is the default. If the port is taken, HttpServer.create
        // throws and the session fails before any screen shows.
        val server = BackendServer.start(System.getProperty("port", "8080").toInt())
        System.setProperty(ApiClient.SERVER_SETTING, server.url())
        println("[start] backend stand-in on ${server.url()}")
        return "contractor.ui.view.activity.LoginActivity"
    }

    @Test
    fun run() {
        while (true) {
            settle()
            if (activities.isEmpty()) return
            println(screen())
            print("> ")
            // End of input gives null and ends the session as quit does.
            val line = readLine()?.trim() ?: return
            // Appending "" ensures two parts: "back" gives ("back", "") and "click OK" gives
            // ("click", "OK").
            val (command, rest) = (line.split(" ", limit = 2) + "").take(2)
            // The dialog, root and popup menu are read once per command, before it acts.
            val dialog = dialog()
            val root = dialog?.window?.decorView ?: activity.window.decorView
            val menu = popupMenu()
            when (command) {
                "quit" -> return
                "back" -> dialog?.onBackPressed() ?: activity.onBackPressed()
                "type" -> (rest.split(" ", limit = 2) + "").let { (target, text) ->
                    when (val view = find(root, target)) {
                        is EditText -> view.setText(text)
                        is RatingBar -> view.rating = text.toFloat()
                        else -> println("no field $target")
                    }
                }
                "click" -> if (menu != null) {
                    (0 until menu.adapter.count).firstOrNull { (menu.adapter.getItem(it) as MenuItem).title == rest }
                        ?.let { menu.performItemClick(null, it, 0) } ?: println("no item $rest")
                } else {
                    // When nothing matches, find gives null, the parent sequence is empty, and the
                    // elvis chain ends in "no view".
                    val view = find(root, rest)
                    // The row, not its text, often holds the listener: click the nearest view that has one.
                    (generateSequence(view) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() } ?: view)
                        ?.performClick() ?: println("no view $rest")
                }
                "scroll" -> views(root).filterIsInstance<RecyclerView>().forEach { it.scrollBy(0, it.height) }
                else -> println("commands: type <id> <text or rating>, click <id or text>[#N], scroll, back, quit")
            }
        }
    }

    /** Waits for the server's answers, follows the activity that was started, if any, and leaves finished ones. */
    private fun settle() {
        // This takes 30 rounds of 50 ms of looper time plus 50 ms of real sleep, about 1.5 s,
        // which gives the server's threads time to answer and lets delayed tasks on the main
        // thread fire.
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
        // nextStartedActivity removes the intent it returns, so each start is followed only once.
        val intent = shadowOf(activity).nextStartedActivity
        when {
            intent?.component != null -> {
                // A cleared task closes every activity beneath the new one, as on the phone.
                if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) activities.forEach { it.finish() }
                // The activity is built with the intent that started it, so it sees that intent's
                // extras, and it becomes the new top.
                activities += Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            }
            // An intent with no component is only printed, and no activity is built for it.
            intent != null -> println("[start] opens ${intent.action} ${intent.data}")
            // When nothing was started and no activity finished, the screen is steady. Otherwise
            // settle() runs again, so chains of starts and finishes are followed to the end.
            !activities.removeAll { it.isFinishing } -> return
        }
        if (activities.isNotEmpty()) settle()
    }

    /** The topmost dialog that shows, if one does. */
    private fun dialog() = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }

    /** The list of the popup menu that shows, if one does. */
    private fun popupMenu() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing }
        ?.contentView?.let { it as? ListView ?: (it as ViewGroup).getChildAt(0) as ListView }

    /**
     * A shift of 24 that gives zero marks an id without a package byte, as View.generateViewId
     * gives, and such ids have no name. getResourceEntryName throws for unknown ids, and
     * runCatching turns that into null.
     */
    private fun name(view: View) =
        if (view.id != View.NO_ID && view.id ushr 24 != 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null

    /** The views that show, in the order the screen prints them. */
    private fun views(view: View): List<View> = if (view.visibility != View.VISIBLE) emptyList() else
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /** The view named by id or text; `key#N` is the N-th such view. */
    private fun find(root: View, key: String): View? {
        // The lazy group leaves an optional #digits at the end to the second group: "btn_submit#2"
        // gives btn_submit and 2, while "OK" gives OK and an empty count. A trimmed line has no
        // line breaks, so the whole key always matches.
        val (name, n) = Regex("(.*?)(?:#(\\d+))?").matchEntire(key)!!.destructured
        // A view matches by its resource entry name or by its exact text, and N counts from 1. A
        // missing N means the first match, and an N past the matches gives null.
        return views(root).filter { name(it) == name || (it is TextView && it.text.toString() == name) }.getOrNull((n.toIntOrNull() ?: 1) - 1)
    }

    private fun screen(): String = buildString {
        fun walk(root: View) = views(root).forEach { view ->
            val id = name(view)?.let { "$it: " } ?: ""
            // The order matters: EditText and Button are both TextViews, and CompoundButton is a
            // Button, so the more specific kinds must come first.
            when (view) {
                is EditText -> append("  [$id${view.text.ifEmpty { view.hint ?: "" }}]\n")
                is CompoundButton -> append("  <$id${"[${if (view.isChecked) "x" else " "}] ${view.text}".trim()}>\n")
                is Button -> append("  <$id${view.text}>\n")
                is RatingBar -> append("  ${id.ifEmpty { "rating: " }}${view.rating}\n")
                is TextView -> if (view.text.isNotEmpty()) append("  $id${view.text}\n")
            }
        }
        append("=== ${activity.javaClass.simpleName}\n")
        walk(activity.window.decorView)
        dialog()?.let { append("=== dialog\n"); walk(it.window!!.decorView) }
        popupMenu()?.let { menu -> append("=== menu\n"); (0 until menu.adapter.count).forEach { append("  <${(menu.adapter.getItem(it) as MenuItem).title}>\n") } }
        ShadowToast.getTextOfLatestToast()?.let { append("toast: $it\n") }
        // The reset clears the latest toast, so the next screen does not print it again.
        ShadowToast.reset() // a toast prints once
    }
}
