/*
 * Handles clicks on the player's control buttons for a RiproduzioneActivity, choosing the
 * behaviour by the action code set at construction. Menu actions build Scelta items, each holding
 * a label, a selected flag and the action to run, and pass them to showOptionsMenu together with
 * the button the menu belongs to. The two day buttons move dayOffset within the channel's archive
 * and reload the programme list. Any code not listed toggles playback.
 */
package app.ui

import android.view.View
import androidx.media3.common.C
import it.sylavan.app.R
import it.sylavan.app.RiproduzioneActivity
import app.ui.Scelta as PlayerIndexItem

class PlayerControlsListener(
    val activity: RiproduzioneActivity,
    val action: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {

            // aspect ratio
            0 -> {
                val controller = activity.optionsController
                val labels = arrayOf(
                    controller.rootView.context.getString(R.string.opz_formato_adatta),
                    controller.rootView.context.getString(R.string.opz_formato_taglia),
                    controller.rootView.context.getString(R.string.opz_formato_riempi)
                )
                // The stored formato_video preference (default 0) selects one of the three labels
                // by position, so 0, 1 and 2 follow the label order above.
                activity.showOptionsMenu(
                    activity.getString(R.string.player_formato),
                    labels.indices.map { index ->
                        PlayerIndexItem(
                            labels[index],
                            controller.settings.prefs.getInt("formato_video", 0) == index,
                            FormatChangeAction(controller, index, 3)
                        )
                    },
                    activity.formatButton
                )
            }

            // subtitles, with a leading "none" entry
            2 -> {
                val title = activity.getString(R.string.player_sottotitoli)
                val controller = activity.optionsController
                val selected = controller.getTrackLabel(C.TRACK_TYPE_TEXT)
                // The none entry is selected when getTrackLabel returns null and uses PlayerAction
                // 2. Each track entry passes its own index to FormatChangeAction with third
                // argument 0.
                val choices = listOf(
                    PlayerIndexItem(
                    controller.rootView.context.getString(R.string.opz_niente),
                    selected == null,
                    PlayerAction(2, controller))
                ) + controller.getTracks(C.TRACK_TYPE_TEXT).map { (label, index) ->
                    PlayerIndexItem(
                    label,
                    label == selected,
                    FormatChangeAction(controller, index, 0))
                }
                activity.showOptionsMenu(title, choices, activity.subtitleButton)
            }

            // audio tracks
            1 -> {
                val title = activity.getString(R.string.player_audio)
                val controller = activity.optionsController
                val selected = controller.getTrackLabel(C.TRACK_TYPE_AUDIO)
                // Audio has no none entry, and its FormatChangeAction takes 1 as the third
                // argument instead of 0.
                val tracks = controller.getTracks(C.TRACK_TYPE_AUDIO).map { (label, index) ->
                    PlayerIndexItem(label, label == selected, FormatChangeAction(controller, index, 1))
                }
                activity.showOptionsMenu(title, tracks, activity.audioButton)
            }

            // stream source
            3 -> {
                val title = activity.getString(R.string.player_fonte)
                val controller = activity.optionsController
                // Sources are marked selected by position against selectedIndex, not by label.
                val values = controller.sources.mapIndexed { index, label ->
                    PlayerIndexItem(label, index == controller.selectedIndex, FormatChangeAction(controller, index, 4))
                }
                activity.showOptionsMenu(title, values, activity.sourceButton)
            }

            // previous day, limited to the channel's archive
            4 -> activity.channel?.let { channel ->
                val target = (activity.dayOffset - 1).coerceIn(-channel.archiveDays, 1)
                // Reloading only on a real change means the first day of the archive is a hard
                // stop. Example: with archiveDays 3 and dayOffset -3, the target clamps to -3 and
                // nothing is reloaded.
                if (target != activity.dayOffset) {
                    activity.dayOffset = target
                    activity.loadDayPrograms()
                }
            }

            // next day, at most one day ahead
            5 -> activity.channel?.let { channel ->
                val target = (activity.dayOffset + 1).coerceIn(-channel.archiveDays, 1)
                // Example: from dayOffset 0 the target is 1 and the list reloads; from 1 it clamps
                // back to 1 and the click does nothing.
                if (target != activity.dayOffset) {
                    activity.dayOffset = target
                    activity.loadDayPrograms()
                }
            }

            // play / pause
            else -> {
                val player = activity.player
                // With no player only the UI refresh below runs.
                if (player != null) {
                    // If playWhenReady is true it is set to false; otherwise it is set to true.
                    if (player.playWhenReady == true) {
                        player.playWhenReady = false
                    } else {
                        player.playWhenReady = true
                    }
                }
                // Runs after either branch so the controls show the current playWhenReady state.
                activity.updatePlayerUi()
            }
        }
    }
}
