package app.ui

import android.view.View
import app.util.AppUtils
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
                activity.sceltaFonti.apply {
                    fontiMostrate = false
                    indiciUsati.apply {
                        clear()
                        // Tracking restarts and keeps only the current index.
                        add(corrente)
                    }
                }
            }

            1 -> {
                activity.striscia.visibility = View.GONE
            }

            2 -> {
                // Nothing happens when the first item has no view yet.
                activity.elenco.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
            }

            else -> {
                // Skipped while finishing or when idCanale is 0.
                if (!activity.isFinishing && activity.idCanale != 0) {
                    if (!AppUtils.isVpnRequirementMet(activity, activity.deposito)) {
                        // Playback stops before the VPN panel is shown; the id is kept for its retry.
                        val id = activity.idCanale
                        activity.fermaLettore()
                        activity.idCanale = id
                        activity.mostraAvvisoVpn()
                    }
                }
            }
        }
    }
}
