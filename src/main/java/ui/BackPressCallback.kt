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
        val a = activity
        when {
            (a.pannello.host as View).visibility == View.VISIBLE -> { (a.pannello.host as View).visibility = View.GONE; if (a.aSchermoIntero) a.scatola.requestFocus() else a.elenco.requestFocus() }
            a.pannelloPalinsesto.visibility == View.VISIBLE -> { a.pannelloPalinsesto.visibility = View.GONE; a.scatola.requestFocus() }
            a.opzioni.isShown() -> { a.opzioni.rootView.visibility = View.GONE; if (a.aSchermoIntero) a.scatola.requestFocus() else a.elenco.requestFocus() }
            a.aSchermoIntero -> a.esciSchermoIntero()
            else -> a.finish()
        }
    }
}
