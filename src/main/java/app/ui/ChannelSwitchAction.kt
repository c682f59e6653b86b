/*
 * Steps to the next subtitle track (kind 0) or audio track (any other kind) in a list of label and
 * track-index pairs, then reopens the owner's options.
 */
package app.ui

import androidx.media3.exoplayer.trackselection.DefaultTrackSelector

class ChannelSwitchAction(
    private val list: List<Pair<String, Int>>,
    private val owner: PlayerOptionsController,
    private val currentTrack: String?,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            // A label not in the list gives index -1, so selection starts at the first entry;
            // stepping past the last entry, or an empty list, turns text tracks (type 3) off
            // instead of wrapping.
            0 -> {
                val nextIndex = list
                    .indexOfFirst { it.first == currentTrack } + 1
                if (nextIndex >= list.size) {
                    // Oltre l'ultima traccia: disattiva i sottotitoli
                    val player = owner.player
                    if (player != null) {
                        val params = player.trackSelectionParameters as DefaultTrackSelector.Parameters
                        player.trackSelectionParameters = params.buildUpon()
                            .setTrackTypeDisabled(3, true)
                            .build()
                    }
                } else {
                    val selectedSubtitle = list[nextIndex]
                    owner.selectTrack(3, selectedSubtitle.second)
                }
                owner.showOptions()
            }
            else -> {
                val currentIndex = list
                    .indexOfFirst { it.first == currentTrack }
                // Audio wraps to the first entry after the last; the list must not be empty, since
                // the modulo would divide by zero.
                val nextAudio = list[(currentIndex + 1) % list.size]
                owner.selectTrack(1, nextAudio.second)
                owner.showOptions()
            }
        }
    }
}
