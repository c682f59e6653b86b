@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.flow

import kotlinx.coroutines.flow.internal.SafeCollector as CheckedCollector
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow costruito da un blocco, eseguito su un collettore legato al contesto della raccolta.
 */
internal class BlockFlow(private val block: suspend FlowCollector<Any?>.() -> Unit) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        val checked = CheckedCollector(collector, coroutineContext)
        try {
            checked.block()
        } finally {
            // Runs even when the block throws or is cancelled, so the checked collector is always
            // released.
            checked.releaseIntercepted()
        }
    }
}
