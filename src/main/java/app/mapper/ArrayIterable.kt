package app.mapper

import app.common.ValueHolder
import app.text.SequenceIterator

/**
 * Iterable over either a [SequenceSource] or the array held by a [ValueHolder], selected by [kind].
 */
class ArrayIterable(val kind: Int, val source: Any?) : Iterable<Any?> {
override fun iterator(): Iterator<Any?> {
        return when (kind) {
            0 -> SequenceIterator(source as SequenceSource)
            else -> {
                // Any kind other than 0 requires a ValueHolder whose target is an array. Anything
                // else throws ClassCastException.
                val holder = source as ValueHolder
                @Suppress("UNCHECKED_CAST")
                val arr = holder.target as Array<Any?>
                arr.iterator()
            }
        }
    }
}
