package app.ui

import android.view.View
import it.sylavan.app.OraInTvActivity

class FavoriteToggleListener(
    private val activity: OraInTvActivity,
    private val item: RigaOraInTv,
    private val key: String,
    private val viewHolder: ChannelViewHolder2
) : View.OnClickListener {
    override fun onClick(v: View) {
        // The state at click time, so a second click on the same row undoes the first.
        val favorite = activity.preferiti.contains(key)
        activity.archivio.setFavorite(item.idCanale, "d", !favorite)
        activity.preferiti = if (favorite) activity.preferiti - key else activity.preferiti + key
        if (activity.filter == ContentFilter.PREFERITI && favorite) {
            activity.caricaElenco()
        } else {
            viewHolder.favoriteButton.text = if (activity.preferiti.contains(key)) "★" else "☆"
        }
    }
}
