/*
 * Exercises small general-purpose pieces from the unnamed package. Some are reached through real
 * screens of the logged-in app and some are driven directly with coroutines, animators and
 * adapters. Each check picks a piece by its numeric case or callback and asserts the effect it
 * leaves behind: a scroll offset, the picker's input mode, a saved token, a channel value, a
 * thread name, a redraw count or an adapter position. Robolectric supplies the Android framework,
 * and ServerRule answers the network calls of the flows that log in first.
 */
package contractor

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.appizona.yehiahd.fastsave.FastSave
import com.google.android.material.datepicker.MaterialDatePicker
import contractor.ui.view.activity.LoginActivity
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import unnamed.AnimatedViewState
import unnamed.AnimatorUpdateListener
import unnamed.ApiResultHandler
import unnamed.ChannelSink
import unnamed.ClickRouter
import unnamed.DelegatingContinuation
import unnamed.MessagesFragment
import unnamed.MultiViewAdapter
import unnamed.ParallelResultCollector
import unnamed.RenderState
import unnamed.SignalSender
import unnamed.StateRenderer
import unnamed.collectChannel
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

@RunWith(RobolectricTestRunner::class)
class GenericPartsTest {
    /**
     * JUnit applies the rule around every test and reads it through a public member, hence the
     * annotation on the getter.
     */
    @get:Rule
    val backend = ServerRule()

    @Test
    fun partsTheAppReaches() {
        val main = logIn(backend)
        val messages = main.navigate(R.string.nav_messages) as MessagesFragment
        val list = messages.requireBinding().recyclerView
        rows(list)
        list.scrollBy(0, 100_000)
        // The list was scrolled far past its end, so this offset is its largest, recorded before
        // case 8 acts.
        val offset = list.computeVerticalScrollOffset()
        // Case 8 with false must leave the scroll where it is; requiring offset > 0 keeps a list
        // too short to scroll from passing trivially.
        runBlocking { ApiResultHandler(messages, 8).emit(false) }
        waitUntil { offset > 0 && list.computeVerticalScrollOffset() == offset }
        // With true, case 8 brings the list back to the top, offset 0.
        runBlocking { ApiResultHandler(messages, 8).emit(true) }
        waitUntil { list.computeVerticalScrollOffset() == 0 }

        val picker = MaterialDatePicker.Builder.datePicker().build()
        picker.show(main.supportFragmentManager, null)
        waitUntil { picker.isResumed }
        // ClickRouter case 0, applied to the picker's root view, must switch the picker from its
        // calendar to text input.
        ClickRouter(picker, 0).onClick(picker.requireView()) // the header toggle
        assertEquals(MaterialDatePicker.INPUT_MODE_TEXT, picker.inputMode)
        picker.dismiss()

        val logout = main.navigate(R.string.nav_profile).requireView().findViewById<View>(R.id.layoutLogout)
        logout.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Dismissing the logout dialog closes it and keeps the saved token.
        dialog.findViewById<View>(R.id.btnDismiss).performClick() // ClickRouter 6
        assertTrue(!dialog.isShowing && FastSave.getInstance().getString("token", null) != null)
        logout.performClick()
        dialog.findViewById<View>(R.id.btnNext).performClick() // ClickRouter 5
        // Confirming logs out: LoginActivity starts next and the token is gone.
        assertEquals(LoginActivity::class.java.name, nextStarted(main).component!!.className)
        assertEquals(null, FastSave.getInstance().getString("token", null))
    }

    @Test
    fun partsNothingReaches() = runBlocking {
        // Capacity 1 lets emit return before receive; with a rendezvous channel the send would
        // suspend inside this single runBlocking coroutine and never resume.
        val channel = Channel<Any?>(1)
        ApiResultHandler(ChannelSink(channel)).emit("sent")
        assertEquals("sent", channel.receive())
        val sender = SignalSender()
        val signal = async { sender.signals.first() }
        // The yield lets the async collector subscribe to signals before the signal is sent.
        yield()
        ApiResultHandler(sender, 1).emit(Unit)
        assertEquals(Unit, signal.await())
        var rendered = ""
        ApiResultHandler(object : StateRenderer(Dispatchers.IO) {
            override fun render(state: RenderState) { rendered = "${state.value} on ${Thread.currentThread().name}" }
        }, 2).emit(RenderState("state"))
        // Dispatchers.IO threads carry the DefaultDispatcher name prefix, so the prefix shows
        // render ran off the runBlocking thread.
        assertTrue(rendered.startsWith("state on DefaultDispatcher"))

        val got = mutableListOf<Int>()
        // collectChannel returns a function of a scope; invoked with this, it runs the block and
        // forwards every sent value to the collector. The timeout turns a hang into a failure.
        withTimeout(5_000) { collectChannel(FlowCollector<Int> { got += it }) { it.send(1); it.send(2) }(this) }
        assertEquals(listOf(1, 2), got)

        var result: Result<Any?>? = null
        // The suspend block reads the CoroutineName from its own context, so it reports "own" only
        // if DelegatingContinuation supplies that element to the coroutine it starts.
        suspend { currentCoroutineContext()[CoroutineName]?.name }
            .startCoroutine(DelegatingContinuation(Continuation(EmptyCoroutineContext) { result = it }, CoroutineName("own")))
        assertEquals(Result.success("own"), result)

        var redraws = 0
        val state = AnimatedViewState(object : View(RuntimeEnvironment.getApplication()) {
            override fun invalidate() { redraws++ }
        })
        // With no interpolator the animation is linear, so value = 10 - 10 × fraction: 0.9 gives
        // 1, 0.2 gives 8, 0.6 gives 4 and 0.1 gives 9.
        val animator = ValueAnimator.ofFloat(10f, 0f).apply { interpolator = null }
        animator.addUpdateListener(AnimatorUpdateListener(state, 0))
        // The count is reset so only updates after this point are counted.
        redraws = 0
        animator.setCurrentFraction(0.9f)
        // Case 0 stores the animated value in firstValue without redrawing.
        assertEquals(1f to 0, state.firstValue to redraws)
        // Case 1 at values 8, 4 and 9 gives 0, 1 and 2 redraws: none above 5, then one at 4, and
        // one more at 9 because it keeps redrawing once triggered.
        animator.addUpdateListener(AnimatorUpdateListener(state, 1))
        // redraws once the value is below 5, and from then on
        assertEquals(listOf(0, 1, 2), listOf(0.2f, 0.6f, 0.1f).map { animator.setCurrentFraction(it); redraws })
    }

    @Test
    fun parallelResultCollector_readinessAndBurst() = runBlocking {
        val a = Channel<Any?>()
        val b = Channel<Any?>()
        val seen = mutableListOf<List<Any?>>()
        // Several yields let the launched collectors run until they suspend again.
        val settle = suspend { repeat(5) { yield() } }
        val job = launch {
            ParallelResultCollector(arrayOf(a.consumeAsFlow(), b.consumeAsFlow()), { null }, { _, v -> seen += v.toList() }, FlowCollector {}).collect(this)
        }
        settle()
        a.send(null)
        settle()
        // Only a has a value, even though that value is null, so nothing is combined yet.
        assertTrue(seen.isEmpty())
        b.send(2)
        settle()
        a.send(3)
        // Two sends made before the collector runs give one combination with both new values, not
        // an intermediate [3, 2].
        b.send(4) // a burst
        settle()
        assertEquals(listOf(listOf(null, 2), listOf(3, 4)), seen)
        a.close()
        settle()
        // Collection must outlive one closed flow and end only once both are closed.
        val endedEarly = job.isCompleted
        b.close()
        settle()
        assertTrue(!endedEarly && job.isCompleted)

        // The array from the factory is the one handed to the transform, filled with each flow's
        // last value.
        val fallback = arrayOfNulls<Any?>(2)
        var combined: Array<Any?>? = null
        ParallelResultCollector(arrayOf(flowOf("x"), flowOf("y")), { fallback }, { _, v -> combined = v }, FlowCollector {}).collect(this)
        assertSame(fallback, combined)
        assertEquals(listOf("x", "y"), fallback.toList())
    }

    /**
     * The view type alternates with position parity, so each adapter has types 0 and 1, and each
     * row is bound as its name followed by its local position.
     */
    private class Rows(val count: Int, val name: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = count
        override fun getItemViewType(position: Int) = position % 2
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(TextView(parent.context)) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) { (holder.itemView as TextView).text = "$name$position" }
    }

    @Test
    fun concatAdapter_positions() {
        val a = Rows(3, "a")
        // Instance a is listed twice but counted once: 3 + 2 = 5 rows, so a repeated adapter
        // instance is dropped.
        val concat = MultiViewAdapter(listOf(a, Rows(2, "b"), a))
        assertEquals(5, concat.itemCount)
        // View types are numbered across adapters in the order they are first seen: a keeps 0 and
        // 1, while b's 0 and 1 become 2 and 3.
        assertEquals(listOf(0, 1, 0, 2, 3), (0 until 5).map { concat.getItemViewType(it) })
        val parent = RecyclerView(RuntimeEnvironment.getApplication())
        // Global positions 2, 3 and 4 map to a's local 2 and b's local 0 and 1, as the bound texts
        // show.
        assertEquals(listOf("a2", "b0", "b1"), (2..4).map { p ->
            concat.createViewHolder(parent, concat.getItemViewType(p)).also { concat.bindViewHolder(it, p) }.itemView.let { (it as TextView).text }
        })
        // Stable ids and the restoration policy cannot be set on the combined adapter; both
        // setters throw.
        assertThrows(UnsupportedOperationException::class.java) { concat.setHasStableIds(true) }
        assertThrows(UnsupportedOperationException::class.java) { concat.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT }
    }
}
