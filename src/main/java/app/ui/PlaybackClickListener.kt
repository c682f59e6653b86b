/*
 * On click, saves a progress entry for the activity's current content with zeroed position fields
 * and this listener's itemId. It then resolves the stream URL and starts playback through
 * PlaybackLauncher.
 */
package app.ui

import android.view.View
import it.sylavan.app.SchedaActivity

class PlaybackClickListener(
    private val activity: SchedaActivity,
    private val itemId: Long
) : View.OnClickListener {

    override fun onClick(v: View) {
        // The entry is written before playback is launched, so it exists even if the launch fails.
        activity.archivio.saveProgress(
            activity.contentType,
            activity.contentId,
            activity.title,
            0L,
            itemId,
            0,
            0,
            0
        )
        // A blank stored URL falls back to a movie URL built from the content id and extension.
        val streamUrl = if (activity.streamUrl.isBlank()) {
            activity.xtream.buildMovieUrl(activity.contentId, activity.extension)
        } else {
            activity.streamUrl
        }
        val contentTitle = activity.title
        val contentTypeStr = activity.contentType
        val contentId = activity.contentId
        PlaybackLauncher.start(
            activity,
            streamUrl,
            contentTitle,
            contentTypeStr,
            contentId
        )
    }
}
