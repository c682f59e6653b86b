package app.flow

import app.flow.internal.EmptyMarker
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class DistinctCollector(
    private val last: Ref.ObjectRef<Any?>,
    private val collector: FlowCollector<Any?>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // EmptyMarker means nothing has been emitted yet, so the first value always passes, even
        // null.
        if (last.element === EmptyMarker.VALUE || last.element != value) {
            last.element = value
            collector.emit(value)
        }
    }
}
