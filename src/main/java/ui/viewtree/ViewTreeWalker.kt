/*
 * Yields the root view followed by all its descendants in depth-first order; a view that is not a
 * group yields only itself.
 */
package ui.viewtree

import android.view.View
import android.view.ViewGroup
import kotlin.sequences.SequenceScope

class ViewTreeWalker(val view: View) {
    
    suspend fun SequenceScope<View>.walk() {
        yield(view)
        if (view is ViewGroup) {
            yieldAll(iterator<View> {
                with(ViewSequenceBuilder()) {
                    yieldViews(view)
                }
            })
        }
    }
    
}
