package app.ui

import android.view.View
import it.sylavan.app.R
import it.sylavan.app.RiordinaPreferitiActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fills the favourites reorder list. `position` is the item to bring into view; a negative value
 * means none.
 */
class FavoritesLoadJob(

    private val activity: RiordinaPreferitiActivity,
    private val position: Int

) {
    // Load the favorites off the main thread
    suspend fun run() {
        // Items load on the IO dispatcher. The view work below runs back on the caller's context.
        @Suppress("UNCHECKED_CAST")
        val items = withContext(Dispatchers.IO) { ArchiveCountLoader(activity, 2).load() as List<Any> }

        // Set the adapter
        val view = activity.elenco
        view.adapter = MultiTypeAdapter(activity, items)
        activity.messageView.visibility =
            if (items.isEmpty()) View.VISIBLE else View.GONE

        // No favorites: show the explanation
        if (items.isEmpty()) {
            activity.messageView.setText(R.string.preferiti_spiega)
            PanelFocus.hidePanel(activity.sideMenu, view, null, !activity.pending)
            activity.pending = true
        } else {
            // Else show the panel next to the list
            PanelFocus.showPanel(activity.sideMenu, view, R.id.elenco)

            // Bring the requested position into view
            if (position >= 0 && items.isNotEmpty()) {
                // An index past the end is clamped to the last item, so position 10 with 4 items becomes
                // 3.
                val index = position.coerceIn(0, items.size - 1)
                view.scrollToPosition(index)
                view.post { view.findViewHolderForAdapterPosition(index)?.itemView?.requestFocus() }
            }
        }
    }
}
