package app.ui

import android.content.DialogInterface
import android.view.View
import it.sylavan.app.RiproduzioneActivity

/** Chiusura di un dialogo di scelta del player: il focus torna al tasto che l'ha aperto e la striscia riprende il conto alla rovescia. */
class PlayerDismissListener(
    private val activity: RiproduzioneActivity,
    private val anchor: View?,
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        anchor?.requestFocus()
        activity.scheduleStripHide()
    }
}
