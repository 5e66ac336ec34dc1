package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

// Runs the producer into a rendezvous channel, forwards every element to the collector,
// then cancels the producer job.
fun <T> collectChannel(
    collector: FlowCollector<T>,
    producer: suspend (SendChannel<T>) -> Unit
): suspend CoroutineScope.() -> Unit = {
    val channel = Channel<T>(0)
    val job = launch { producer(channel); channel.close() }
    for (item in channel) {
        // Emit suspends until the collector returns, and the rendezvous channel holds the
        // producer's next send until then.
        collector.emit(item)
    }
    job.cancel(null)
}
