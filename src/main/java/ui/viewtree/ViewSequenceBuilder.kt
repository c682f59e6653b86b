/*
 * Builds sequences over a view hierarchy. yieldViews walks every descendant of a group
 * depth-first, emitting each view before its children, and yieldChunks splits any iterator into
 * fixed-size lists.
 */
package ui.viewtree

import android.view.View
import android.view.ViewGroup
import kotlin.sequences.SequenceScope

private const val WORK_CHUNK_SIZE = 800

class ViewSequenceBuilder {

    suspend fun SequenceScope<View>.yieldViews(group: ViewGroup) {
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            yield(child)
            // A nested group yields its whole subtree through a fresh iterator before the next
            // sibling is visited.
            if (child is ViewGroup) {
                yieldAll(iterator<View> { yieldViews(child) })
            }
        }
    }

    // Emits the items as lists of up to WORK_CHUNK_SIZE elements; the last list may be shorter.
    suspend fun <T> SequenceScope<List<T>>.yieldChunks(iterator: Iterator<T>) {
        var chunk = ArrayList<T>(WORK_CHUNK_SIZE)
        while (iterator.hasNext()) {
            chunk.add(iterator.next())
            if (chunk.size == WORK_CHUNK_SIZE) {
                yield(chunk)
                // A new list is started instead of clearing the old one, because the consumer
                // still holds the list just yielded; 1700 items give lists of 800, 800 and 100.
                chunk = ArrayList(WORK_CHUNK_SIZE)
            }
        }
        if (chunk.isNotEmpty()) {
            yield(chunk)
        }
    }

}
