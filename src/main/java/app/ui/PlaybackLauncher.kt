package app.ui

import android.content.Context
import android.content.Intent
import it.sylavan.app.RiproduzioneActivity

/** Opens the player (RiproduzioneActivity) with the extras it reads in readIntentExtras. */
object PlaybackLauncher {
    /** A film or an episode: not live, played from its URL. */
    @JvmStatic
    fun start(context: Context, url: String, title: String, type: String, id: Int) {
        context.startActivity(
            Intent(context, RiproduzioneActivity::class.java)
                .putExtra("diretta", false)
                .putExtra("url", url)
                .putExtra("nome", title)
                .putExtra("tipo", type)
                .putExtra("id", id)
        )
    }

    /** A live channel, with the list of channel ids the remote can switch through. */
    @JvmStatic
    fun open(context: Context, channelId: Int, channelIds: IntArray) {
        context.startActivity(
            Intent(context, RiproduzioneActivity::class.java)
                .putExtra("diretta", true)
                .putExtra("canale", channelId)
                .putExtra("lista", channelIds)
        )
    }
}
