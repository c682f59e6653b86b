package app.ui

import it.sylavan.app.CercaActivity

/**
 * Search screen tasks: kind 0 runs the search for the typed text (posted 300 ms after the last
 * key), kind 1 moves the focus to the first result.
 */
class SearchFocusTask(private val activity: CercaActivity, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // This task is no longer pending once it runs.
                if (activity.pendingSearch === this) activity.pendingSearch = null
                activity.search()
            }
            else -> activity.elenco.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
        }
    }
}
