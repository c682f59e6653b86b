package ui

import android.view.View
import androidx.activity.OnBackPressedCallback
import it.sylavan.app.OraInTvActivity

/**
 * Back key of [OraInTvActivity] ([kind] 1), one level at a time: the message panel, then the
 * schedule panel, then the options panel, then full screen; on the list it closes the screen.
 */
class BackPressCallback(val activity: OraInTvActivity, val kind: Int) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        when {
            (activity.pannello.host as View).visibility == View.VISIBLE -> { (activity.pannello.host as View).visibility = View.GONE; if (activity.aSchermoIntero) activity.scatola.requestFocus() else activity.elenco.requestFocus() }
            activity.pannelloPalinsesto.visibility == View.VISIBLE -> { activity.pannelloPalinsesto.visibility = View.GONE; activity.scatola.requestFocus() }
            activity.opzioni.isShown() -> { activity.opzioni.rootView.visibility = View.GONE; if (activity.aSchermoIntero) activity.scatola.requestFocus() else activity.elenco.requestFocus() }
            activity.aSchermoIntero -> activity.esciSchermoIntero()
            else -> activity.finish()
        }
    }
}
