@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.flow

import kotlinx.coroutines.flow.internal.NULL
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class DistinctCollector(
    private val last: Ref.ObjectRef<Any?>,
    private val collector: FlowCollector<Any?>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // NULL means nothing has been emitted yet, so the first value always passes, even
        // null.
        if (last.element === NULL || last.element != value) {
            last.element = value
            collector.emit(value)
        }
    }
}
