/*
 * Combines several flows by keeping the latest value from each and passing the whole array to
 * combiner once every source has produced at least one value. collect launches one collectTask
 * coroutine per flow in the given scope. Each coroutine sends index-tagged values into a shared
 * channel, and the last one to finish closes it. The receiving loop owns localValues and the round
 * marks, so these need no locking.
 */
package unnamed

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ParallelResultCollector(
    private val tasks: Array<Flow<Any?>>,
    private val fallbackProvider: () -> Array<Any?>?,
    private val combiner: suspend (FlowCollector<Any?>, Array<Any?>) -> Unit,
    private val collector: FlowCollector<Any?>
) {
    // Marks a slot that has not received any value yet
    private val sentinel = FlowSymbols.NULL

    suspend fun collect(receiver: CoroutineScope) {
        val size = tasks.size
        // With no sources, collect returns at once and combiner is never called.
        if (size == 0) return

        val localValues = arrayOfNulls<Any?>(size).apply {
            fill(sentinel)
        }

        // The buffer holds one pending update per source; further sends suspend until the loop
        // receives.
        val channel = Channel<IndexedValue<Any?>>(size)
        val activeWorkers = AtomicInteger(size)

        repeat(size) { index ->
            receiver.launch { collectTask(tasks, index, activeWorkers, channel) }
        }

        var remaining = size
        // A slot updated twice within one round ends the round early
        val updatedMarks = ByteArray(size)
        var sequenceToken = 1.toByte()

        var update = channel.receiveCatching().getOrNull()
        while (update != null) {
            var currentUpdate: IndexedValue<Any?> = update
            // Drains already buffered updates without suspending. A round ends when the channel is
            // empty or when a slot arrives twice. Example: source 0 sends 3 then 4; 3 is stored
            // and marked, then 4 overwrites it and ends the round, so combiner sees 4.
            while (true) {
                val idx = currentUpdate.index
                val previous = localValues[idx]
                localValues[idx] = currentUpdate.value

                if (previous == sentinel) remaining--

                if (updatedMarks[idx] == sequenceToken) break
                updatedMarks[idx] = sequenceToken

                currentUpdate = channel.tryReceive().getOrNull() ?: break
            }

            // Every slot has now been filled at least once, so one combine runs per round from
            // here on.
            if (remaining == 0) {
                val fallback = fallbackProvider()
                if (fallback == null) {
                    combiner(collector, localValues)
                } else {
                    // The fallback array must be at least size long or copyInto throws. Without a
                    // fallback, combiner receives localValues itself, which later rounds
                    // overwrite.
                    localValues.copyInto(fallback)
                    combiner(collector, fallback)
                }
            }

            // The token wraps around as a byte, so the marks array never needs clearing between
            // rounds.
            sequenceToken = (sequenceToken + 1).toByte()
            update = channel.receiveCatching().getOrNull()
        }
    }

    // Forwards every value of one source with its index; the last finished source closes the channel
    private suspend fun collectTask(
        tasks: Array<Flow<Any?>>,
        index: Int,
        activeWorkers: AtomicInteger,
        channel: Channel<IndexedValue<Any?>>
    ) {
        try {
            tasks[index].collect { value -> channel.send(IndexedValue(index, value)) }
        } finally {
            // finally runs on completion, failure or cancellation, so every worker is counted down
            // and the collect loop still ends.
            if (activeWorkers.decrementAndGet() == 0) channel.close()
        }
    }
}
