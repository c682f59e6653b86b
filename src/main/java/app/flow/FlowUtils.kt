/*
 * Holds two marker symbols and two flow helpers: one adds duplicate suppression unless the flow
 * already has it, and one drains a channel into a collector.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.flow

import kotlinx.coroutines.internal.Symbol as Marker
import kotlinx.coroutines.flow.StateFlow
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal object FlowUtils {
    val NONE: Marker = Marker("NONE")
    val PENDING: Marker = Marker("PENDING")

    /**
     * A StateFlow never emits equal consecutive values, so it is returned unwrapped.
     */
    fun distinctUntilChanged(flow: Flow<Any?>): Flow<Any?> = when {
        flow is StateFlow<*> -> flow
        flow is DistinctFlow -> flow                                 // evita il doppio wrap
        else                 -> DistinctFlow(flow)
    }

    /**
     * Emette ogni elemento di [channel] in [collector]; se [consume], cancella il canale al termine.
     */
    suspend fun consumeEach(collector: FlowCollector<Any?>, channel: ReceiveChannel<Any?>, consume: Boolean) {
        try {
            val iter = channel.iterator()
            while (iter.hasNext()) collector.emit(iter.next())
        } catch (t: Throwable) {
            // Cancels with the failure itself when it is a CancellationException, otherwise with a
            // new one whose cause is the failure, then rethrows it.
            if (consume) channel.cancel(t as? CancellationException ?: CancellationException("Channel was consumed, consumer had failed").apply { initCause(t) })
            throw t
        }
        // After normal completion the channel is cancelled without a cause.
        if (consume) channel.cancel(null)
    }
}
