/*
 * Defines where result values and signals go, and the suspend blocks that show a result or an
 * error on screen. A ProducerChannel hides a coroutine channel behind one send call, and
 * SignalSender hands Unit signals to a shared flow. The blocks either pass a RenderState to its
 * StateRenderer or show a long toast on their fragment. The toast blocks take their context from
 * the fragment, so they need it attached when they run.
 */
package unnamed

import android.widget.Toast
import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/** Where ApiResultHandler type 0 sends each value. */
interface ProducerChannel {
    suspend fun send(value: Any?)
}

/** A ProducerChannel on a coroutine channel. */
class ChannelSink(private val channel: SendChannel<Any?>) : ProducerChannel {
    /**
     * Suspends while the channel's buffer is full and throws if the channel has been closed for
     * sending.
     */
    override suspend fun send(value: Any?) = channel.send(value)
}

/** Hands each signal on to whoever collects signals. */
class SignalSender {
    /**
     * Up to 64 signals can wait for slow collectors before emit suspends. With no collector at
     * all, emit returns at once and the signal is lost, since the flow replays nothing.
     */
    val signals = MutableSharedFlow<Unit>(extraBufferCapacity = 64)

    suspend fun signal(value: Unit) = signals.emit(value)
}

/** A state for a StateRenderer to show. */
data class RenderState(val value: Any?)

/** Shows states, on its own dispatcher. */
abstract class StateRenderer(val dispatcher: CoroutineContext) {
    abstract fun render(state: RenderState)
}

/** Sets a state holder's value: the view models' resultState take each result this way. */
fun <T> MutableStateFlow<T>.update(value: T) {
    // A plain assignment, so StateFlow's equality check applies: setting a result equal to the
    // current one does not reach collectors a second time.
    this.value = value
}

/**
 * Every connection-error block shows this same text. The other error blocks show the message they
 * were given instead.
 */
private const val CONNECTION_ERROR = "خطا در ارتباط با سرور"

/**
 * requireContext throws IllegalStateException when the fragment is not attached, so a block that
 * runs after its screen has gone fails rather than showing a toast.
 */
private fun Fragment.longToast(text: String): Toast = Toast.makeText(requireContext(), text, Toast.LENGTH_LONG)

/*
 * The blocks ApiResultHandler runs on the main dispatcher. Each takes, last, the continuation of the coroutine
 * that made it; the handler passes none, as the block runs in withContext.
 */

class RenderStateLambda(val state: RenderState, val renderer: StateRenderer, val completion: Continuation<Any?>?) :
    suspend (CoroutineScope) -> Unit {
    // The scope is not read, and render is called in the caller's context.
    override suspend fun invoke(scope: CoroutineScope) = renderer.render(state)
}

/** Shows the message in a long toast on the screen. */
open class ToastLambda(private val screen: Fragment, private val message: String) : suspend (CoroutineScope) -> Unit {
    /**
     * Builds and shows a new toast on each invoke, so two runs show two toasts.
     */
    override suspend fun invoke(scope: CoroutineScope) = screen.longToast(message).show()
}

class ProfileEditErrorLambda(val screen: EditProfileFragment, val message: String, val completion: Continuation<Any?>?) : ToastLambda(screen, message)

/**
 * Keeps no message of its own and always passes CONNECTION_ERROR to ToastLambda.
 */
class ProfileEditConnectionErrorLambda(val screen: EditProfileFragment, val completion: Continuation<Any?>?) : ToastLambda(screen, CONNECTION_ERROR)

class HomeErrorLambda(val screen: HomeFragment, val message: String, val completion: Continuation<Any?>?) : ToastLambda(screen, message)

class NewCargoErrorLambda(val screen: NewCargoFragment, val message: String, val completion: Continuation<Any?>?) : ToastLambda(screen, message)

/** Makes the toast; the caller shows it. */
class NewCargoConnectionErrorLambda(val screen: NewCargoFragment, val completion: Continuation<Any?>?) :
    suspend (CoroutineScope) -> Toast {
    override suspend fun invoke(scope: CoroutineScope) = screen.longToast(CONNECTION_ERROR)
}

class CargoHistoryErrorLambda(val screen: CargoHistoryFragment, val message: String, val completion: Continuation<Any?>?) : ToastLambda(screen, message)

class CargoHistoryConnectionErrorLambda(val screen: CargoHistoryFragment, val completion: Continuation<Any?>?) : ToastLambda(screen, CONNECTION_ERROR)

class InProgressCargoErrorLambda(val screen: InProgressCargoFragment, val message: String, val completion: Continuation<Any?>?) : ToastLambda(screen, message)

class InProgressCargoConnectionErrorLambda(val screen: InProgressCargoFragment, val completion: Continuation<Any?>?) : ToastLambda(screen, CONNECTION_ERROR)
