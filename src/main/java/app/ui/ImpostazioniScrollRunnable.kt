package app.ui

import androidx.recyclerview.widget.LinearLayoutManager
import app.tasks.ActivityTaskRunnable
import it.sylavan.app.ImpostazioniActivity
import kotlinx.coroutines.CoroutineScope

internal class ImpostazioniScrollRunnable(
    private val layoutManager: LinearLayoutManager,
    private val topOffset: Int,
    private val indent: Int,
    private val activity: ImpostazioniActivity,
    private val targetPosition: Int,
    scope: CoroutineScope
) : Runnable {
    override fun run() {
        // topOffset is used as an adapter position, and negative values clamp to the first item.
        val offsetEffettivo = if (topOffset < 0) 0 else topOffset
        layoutManager.scrollToPositionWithOffset(offsetEffettivo, indent)

        val holder = activity.elenco.findViewHolderForAdapterPosition(targetPosition)
        if (holder?.itemView != null) {
            holder.itemView.requestFocus()
        } else {
            layoutManager.scrollToPositionWithOffset(targetPosition, indent)
            activity.elenco.post(
                ActivityTaskRunnable(activity, targetPosition, 4)
            )
        }
    }
}
