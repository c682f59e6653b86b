/*
 * Runs one deferred UI step on a RiproduzioneActivity, chosen by the action code given at
 * construction. Codes 0 and 4 refocus play/pause, 2 resets the source picker, and 3 hides the
 * strip in favour of the player view. Any other code rechecks the VPN requirement unless the
 * activity is finishing.
 */
package app.ui

import android.view.View
import app.util.AppUtils
import it.sylavan.app.RiproduzioneActivity

class DelayedUiTask(val activity: RiproduzioneActivity, val action: Int) : Runnable {
    override fun run() {
        when (action) {

            0 -> activity.playPauseButton.requestFocus()

            // scroll the guide to the programme on air now
            1 -> {
                // Falls back to position 0 when no programme spans the current time, for example
                // when dayPrograms is empty.
                val center = activity.dayPrograms.indexOfFirst { program ->
                    program.startTime <= System.currentTimeMillis() && program.endTime > System.currentTimeMillis()
                }.takeIf { it >= 0 } ?: 0
                activity.scheduleList.scrollToPosition(center)
                // Focus is requested in a post so the row scrolled to has a bound view holder
                // first.
                activity.scheduleList.post {
                    activity.scheduleList.findViewHolderForAdapterPosition(center)?.itemView?.requestFocus()
                }
            }

            2 -> {
                val streamSelector = activity.sourcePicker
                streamSelector.fontiMostrate = false
                val usedIndices = streamSelector.indiciUsati
                // After this only the current source index counts as used.
                usedIndices.clear()
                usedIndices.add(streamSelector.corrente)
            }

            3 -> {
                activity.stripView.setVisibility(View.GONE)
                activity.playerView.requestFocus()
            }

            4 -> activity.playPauseButton.requestFocus()

            else -> {
                if (!activity.isFinishing) {
                    if (!AppUtils.isVpnRequirementMet(activity, activity.preferences)) {
                        activity.releasePlayer()
                        activity.showVpnPanel()
                    }
                }
            }
        }
    }
}
