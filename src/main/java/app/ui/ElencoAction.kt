package app.ui

import it.sylavan.app.ElencoActivity

/**
 * Azioni della lista categorie, scelte da [firma].
 */
class ElencoAction(
    val activity: ElencoActivity,
    val firma: Int
) : () -> Unit {
    /**
     * Mode 0 reloads only when the list is empty. Every other mode always reloads the list.
     */
    override fun invoke() {
        when (firma) {
            // Ricarica solo se la lista e' ancora vuota
            0 -> if ((activity.recyclerView.adapter?.itemCount ?: 0) == 0) {
                activity.reloadList()
            }
            else -> {
                activity.reloadList()
            }
        }
    }
}
