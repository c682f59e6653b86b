package app.ui

import app.util.AppUtils
import it.sylavan.app.RiproduzioneActivity

class DelayedUiTask(val activity: RiproduzioneActivity, val action: Int) : Runnable {
    override fun run() {
        when (action) {

            0 -> activity.playPausa.requestFocus()

            // scroll the guide to the programme on air now
            1 -> {
                // Falls back to position 0 when no programme spans the current time, e.g. an empty
                // schedule.
                val center = activity.programs.indexOfFirst { program ->
                    program.start <= System.currentTimeMillis() && program.end > System.currentTimeMillis()
                }.takeIf { it >= 0 } ?: 0
                activity.vistaPalinsesto.b0(center)
                // Focus is requested on a later pass, because the view holder may not be bound
                // yet.
                activity.vistaPalinsesto.post {
                    activity.vistaPalinsesto.findViewHolderForAdapterPosition(center)?.itemView?.requestFocus()
                }
            }

            2 -> {
                val streamSelector = activity.streamSelector
                streamSelector.wrapped = false
                // Tracking restarts with only the current stream marked as used.
                val usedIndices = streamSelector.usedIndices
                usedIndices.clear()
                usedIndices.add(streamSelector.current)
            }

            3 -> {
                activity.striscia.setVisibility(8)
                activity.vistaLettore.requestFocus()
            }

            4 -> activity.playPausa.requestFocus()

            else -> {
                // This check is skipped once the activity is finishing, so no panel is shown on a
                // closing screen.
                if (!activity.isFinishing) {
                    if (!AppUtils.hasAccess(activity, activity.deposito)) {
                        activity.stopPlayback()
                        activity.showAccessPanel()
                    }
                }
            }
        }
    }
}
