/*
 * A Runnable posted to a SchedaActivity's views performs one UI step chosen by its integer code:
 * focusing, hiding or fading in the loader, or sizing the plot text. The default branch sets the
 * plot's line limit and posts action 3, so the ellipsis check runs after layout with the new
 * limit.
 */
package app.ui

import android.view.View
import it.sylavan.app.R
import it.sylavan.app.SchedaActivity

class DetailViewTask(private val activity: SchedaActivity, private val action: Int) : Runnable {
    override fun run() {
        when (action) {
            // Nothing happens if the first episode has no bound view holder.
            0 -> activity.episodesList.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
            1 -> activity.loadingView.visibility = View.GONE
            // The watch button takes focus before the favourite button, and only a visible one
            // does.
            2 -> if (activity.watchButton.visibility == View.VISIBLE) activity.watchButton.requestFocus()
                 else if (activity.favoriteButton.visibility == View.VISIBLE) activity.favoriteButton.requestFocus()
            3 -> {
                val hidden = (activity.plotView.layout?.lineCount ?: 0).let { lines -> lines - 1 }.takeIf { it >= 0 }?.let { activity.plotView.layout?.getEllipsisCount(it) ?: 0 }?.let { it > 0 } ?: false
                activity.plotView.isFocusable = hidden
                activity.plotView.isClickable = hidden
                activity.plotView.contentDescription = if (hidden) activity.getString(R.string.apri_descrizione_completa) else null
                activity.plotView.setOnClickListener(if (hidden) SchedaClickListener(activity, 0) else null)
            }
            // Once revealed, the loader stays hidden; otherwise it fades to full opacity over 120
            // ms.
            4 -> if (!activity.revealed) {
                activity.loadingView.visibility = View.VISIBLE
                activity.loadingView.animate().alpha(1f).setDuration(120L).start()
            }
            else -> {
                // A title with two or more lines leaves the plot 3 lines, otherwise 5.
                activity.plotView.maxLines = if (activity.titleView.lineCount >= 2) 3 else 5
                activity.plotView.post(DetailViewTask(activity, 3))
            }
        }
    }
}
