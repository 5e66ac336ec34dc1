package contractor

import android.os.Looper
import contractor.data.remote.ApiClient
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import server.BackendServer

/** Starts the backend stand-in on a free loopback port and points the app at it. */
class ServerRule : ExternalResource() {
    lateinit var server: BackendServer

    override fun before() {
        server = BackendServer.start(0)
        System.setProperty(ApiClient.SERVER_SETTING, server.url())
    }

    override fun after() = server.stop()
}

/** Runs the main looper until the condition holds: the server answers on other threads. */
fun waitUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMillis ms" }
        Thread.sleep(10)
    }
}
