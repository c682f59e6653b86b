/*
 * Scrolls a settings list and focuses the item at targetPosition, trying again on a posted pass
 * when that item's view holder is not yet available.
 */
package app.ui

import androidx.recyclerview.widget.LinearLayoutManager
import it.sylavan.app.ImpostazioniActivity
import kotlinx.coroutines.CoroutineScope

internal class ImpostazioniScrollRunnable(
    private val layoutManager: LinearLayoutManager,
    private val firstPosition: Int,
    private val indent: Int,
    private val activity: ImpostazioniActivity,
    private val targetPosition: Int,
    scope: CoroutineScope
) : Runnable {
    override fun run() {
        // firstPosition is used as an adapter position, and negative values clamp to the first item.
        val posizioneEffettiva = if (firstPosition < 0) 0 else firstPosition
        layoutManager.scrollToPositionWithOffset(posizioneEffettiva, indent)

        val holder = activity.recyclerView.findViewHolderForAdapterPosition(targetPosition)
        if (holder?.itemView != null) {
            holder.itemView.requestFocus()
        } else {
            // Scrolls to the target itself before posting, so its view holder can exist by the
            // posted pass; if it still doesn't, focus is left unchanged.
            layoutManager.scrollToPositionWithOffset(targetPosition, indent)
            activity.recyclerView.post {
                activity.recyclerView.findViewHolderForAdapterPosition(targetPosition)?.itemView?.requestFocus()
            }
        }
    }
}
