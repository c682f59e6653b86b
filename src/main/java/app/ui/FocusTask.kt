package app.ui

import android.view.View
import it.sylavan.app.ElencoActivity
import it.sylavan.app.R

/**
 * Porta il fuoco sulla riga [index] della lista; con [mode] 0 riprova una volta
 * dopo un breve ritardo se la riga non e' ancora disponibile.
 */
class FocusTask(val elencoActivity: ElencoActivity, val index: Int, val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                // The inner content view is preferred, falling back to the whole row.
                val view = elencoActivity.recyclerView.findViewHolderForAdapterPosition(index)?.itemView?.findViewById<View>(R.id.contenuto_categoria)
                    ?: elencoActivity.recyclerView.findViewHolderForAdapterPosition(index)?.itemView
                // If the row is not laid out yet, one retry runs after 80 ms in mode 1, which
                // never retries again.
                if (view != null) {
                    view.requestFocus()
                } else elencoActivity.recyclerView.postDelayed(FocusTask(elencoActivity, index, mode = 1), 80L)
            }
            else -> {
                // Mode 1 does nothing if the row is still missing.
                val view = elencoActivity.recyclerView.findViewHolderForAdapterPosition(index)?.itemView?.let {
                    it.findViewById<View>(R.id.contenuto_categoria) ?: it }
                view?.requestFocus()
            }
        }
    }
}
