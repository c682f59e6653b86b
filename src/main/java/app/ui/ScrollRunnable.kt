/*
 * Scrolls the activity's list to a position and then focuses the card there, in two passes: type 0
 * first, then any other type.
 */
package app.ui

import it.sylavan.app.LinguaActivity

class ScrollRunnable(
    private val activity: LinguaActivity,
    private val position: Int,
    private val type: Int
) : Runnable {

    override fun run() {
        if (type == 0) {
            val recycler = activity.recyclerView
            recycler.scrollToPosition(position)
            // Focus is requested on a later frame because the holder for the target position may
            // not exist until the scroll has been laid out.
            recycler.post(ScrollRunnable(activity, position, 1))
            return
        }
        // If the holder still isn't found, nothing gets focus.
        activity.recyclerView.findViewHolderForAdapterPosition(position)?.itemView?.requestFocus()
    }
}
