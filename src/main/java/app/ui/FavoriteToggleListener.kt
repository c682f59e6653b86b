package app.ui

import android.view.View
import it.sylavan.app.OraInTvActivity

class FavoriteToggleListener(
    private val activity: OraInTvActivity,
    private val item: OraInTvRow,
    private val favorite: Boolean,
    private val title: String,
    private val viewHolder: ChannelViewHolder2
) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.archive.setFavorite(item.channelId, "d", !favorite)
        activity.favorites = if (favorite) activity.favorites - title else activity.favorites + title
        if (activity.filter == ContentFilter.PREFERITI && favorite) {
            activity.loadGuide()
        } else {
            viewHolder.favoriteButton.text = if (activity.favorites.contains(title)) "★" else "☆"
        }
    }
}
