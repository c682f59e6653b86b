package app.ui

import android.view.View
import it.sylavan.app.R
import it.sylavan.app.RiordinaPreferitiActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fills the favourites reorder list. `id` is the position to bring into view; a negative value
 * means none.
 */
class FavoritesLoadJob(

    private val action: RiordinaPreferitiActivity,
    private val id: Int

) {
    // Load the favorites off the main thread
    suspend fun run() {
        // Items load on the IO dispatcher. The view work below runs back on the caller's context.
        @Suppress("UNCHECKED_CAST")
        val count = withContext(Dispatchers.IO) { ArchiveCountLoader(action, 2).load() as List<Any> }

        // Set the adapter
        val view = action.elenco
        view.adapter = MultiTypeAdapter(action, count)
        action.messageView.visibility =
            if (count.isEmpty()) View.VISIBLE else View.GONE

        // No favorites: show the explanation
        if (count.isEmpty()) {
            action.messageView.setText(R.string.preferiti_spiega)
            PanelFocus.hidePanel(action.sideMenu, view, null, !action.pending)
            action.pending = true
        } else {
            // Else show the panel next to the list
            PanelFocus.showPanel(action.sideMenu, view, R.id.elenco)

            // Bring the requested position into view
            if (id >= 0 && count.isNotEmpty()) {
                // An index past the end is clamped to the last item, so id 10 with 4 items becomes
                // 3.
                val index = id.coerceIn(0, count.size - 1)
                view.scrollToPosition(index)
                view.post { view.findViewHolderForAdapterPosition(index)?.itemView?.requestFocus() }
            }
        }
    }
}
