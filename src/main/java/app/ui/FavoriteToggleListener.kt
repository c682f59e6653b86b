package app.ui

import android.view.View
import it.sylavan.app.OraInTvActivity

class FavoriteToggleListener(
    private val activity: OraInTvActivity,
    private val item: RigaOraInTv,
    private val favorite: Boolean,
    private val title: String,
    private val viewHolder: ChannelViewHolder2
) : View.OnClickListener {
    override fun onClick(v: View) {
        // The state at click time, so a second click on the same row undoes the first.
        val favorite = activity.preferiti.contains(title)
        activity.archivio.setFavorite(item.idCanale, "d", !favorite)
        activity.preferiti = if (favorite) activity.preferiti - title else activity.preferiti + title
        if (activity.filter == ContentFilter.PREFERITI && favorite) {
            activity.caricaElenco()
        } else {
            viewHolder.favoriteButton.text = if (activity.preferiti.contains(title)) "★" else "☆"
        }
    }
}
