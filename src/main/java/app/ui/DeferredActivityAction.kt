package app.ui

import android.view.View
import it.sylavan.app.OraInTvActivity

/**
 * Deferred UI tasks for [OraInTvActivity], selected by [type].
 */
internal class DeferredActivityAction(
    private val activity: OraInTvActivity,
    private val type: Int
) : Runnable {
    override fun run() {
        when (type) {
            0 -> {
                activity.progress.apply {
                    wrapped = false
                    usedIndices.apply {
                        clear()
                        // Tracking restarts and keeps only the current index.
                        add(current)
                    }
                }
            }

            1 -> {
                activity.striscia.visibility = View.GONE
            }

            2 -> {
                // Nothing happens when the first item has no view yet.
                activity.elenco.E(0)?.a?.requestFocus()
            }

            else -> {
                val act = activity
                // Skipped while finishing or when channelId is 0.
                if (!act.isFinishing && act.channelId != 0) {
                    if (!isVpnRequirementMet(act, act.deposito)) {
                        // Playback stops before the VPN panel is shown.
                        act.releasePlayer()
                        act.showVpnPanel()
                    }
                }
            }
        }
    }
}
