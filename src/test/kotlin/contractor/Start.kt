package contractor

import android.app.Activity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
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
import kotlin.system.exitProcess

/**
 * The program's start (./start.sh): starts the backend stand-in, launches the launcher activity under
 * Robolectric and prints what the screen shows. Commands on stdin: `type <id> <text>`, `click <id or text>`,
 * `back`, `quit`.
 */
fun main() {
    JUnitCore.runClasses(StartSession::class.java).failures.forEach { println(it.trace) }
    exitProcess(0) // the server's threads would keep the JVM alive
}

@RunWith(RobolectricTestRunner::class)
class StartSession {
    private var activity: Activity = Robolectric.buildActivity(Class.forName(launcher()) as Class<Activity>).setup().get()

    private fun launcher(): String {
        val server = BackendServer.start(System.getProperty("port", "8080").toInt())
        System.setProperty(ApiClient.SERVER_SETTING, server.url())
        println("[start] backend stand-in on ${server.url()}")
        return "contractor.ui.view.activity.LoginActivity"
    }

    @Test
    fun run() {
        while (true) {
            settle()
            println(screen())
            print("> ")
            val line = readLine()?.trim() ?: return
            val (command, target, text) = (line.split(" ", limit = 3) + listOf("", "")).take(3)
            val root = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView ?: activity.window.decorView
            val menu = popupMenu()
            when (command) {
                "quit" -> return
                "back" -> activity.onBackPressed()
                "type" -> (find(root, target) as? EditText)?.setText(text) ?: println("no field $target")
                "click" -> if (menu != null) {
                    (0 until menu.adapter.count).firstOrNull { (menu.adapter.getItem(it) as MenuItem).title == "$target $text".trim() }
                        ?.let { menu.performItemClick(null, it, 0) } ?: println("no item $target")
                } else {
                    find(root, target)?.performClick() ?: println("no view $target")
                }
                else -> println("commands: type <id> <text>, click <id or text>, back, quit")
            }
        }
    }

    /** Waits for the server's answers and follows the activity that was started, if any. */
    private fun settle() {
        repeat(30) {
            shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        shadowOf(activity).nextStartedActivity?.let { intent ->
            activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            settle()
        }
    }

    /** The list of the popup menu that shows, if one does. */
    private fun popupMenu() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing }
        ?.contentView?.let { it as? ListView ?: (it as ViewGroup).getChildAt(0) as ListView }

    private fun name(view: View) =
        if (view.id ushr 24 != 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null

    private fun find(view: View, key: String): View? {
        if (view.visibility != View.VISIBLE) return null
        if (name(view) == key || (view is TextView && view.text.toString() == key)) return view
        return (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it), key) } }
    }

    private fun screen(): String = buildString {
        append("=== ${activity.javaClass.simpleName}\n")
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            val id = name(view)?.let { "$it: " } ?: ""
            when (view) {
                is EditText -> append("  [$id${view.text.ifEmpty { view.hint ?: "" }}]\n")
                is Button -> append("  <$id${view.text}>\n")
                is TextView -> if (view.text.isNotEmpty()) append("  $id${view.text}\n")
                is ViewGroup -> (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
            }
        }
        walk(activity.window.decorView)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { append("=== dialog\n"); walk(it.window!!.decorView) }
        popupMenu()?.let { menu -> append("=== menu\n"); (0 until menu.adapter.count).forEach { append("  <${(menu.adapter.getItem(it) as MenuItem).title}>\n") } }
        ShadowToast.getTextOfLatestToast()?.let { append("toast: $it\n") }
    }
}
