/*
 * Runnable with two behaviours chosen by kind. Kind 0 shows a long update-failure toast, and any
 * other kind moves focus to the home hero watch button.
 */
package app.ui

import android.widget.Toast
import it.sylavan.app.HomeActivity

class DeferredUiAction(private val home: HomeActivity, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> Toast.makeText(home, "Aggiornamento non riuscito. Riprova più tardi.", Toast.LENGTH_LONG).show()
            else -> home.heroWatch.requestFocus()
        }
    }
}
