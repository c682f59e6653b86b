/*
 * Moves focus to the list item at posizioneSezione in two steps: action 0 scrolls the list there
 * and posts a new runnable with action 1, which focuses that item's view on a later pass.
 */
package app.ui

import it.sylavan.app.ControlloActivity

internal class ControlloRunnable(
    private val activity: ControlloActivity,
    private val posizioneSezione: Int,
    private val action: Int
) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                activity.elenco.scrollToPosition(posizioneSezione)
                activity.elenco.post(ControlloRunnable(activity, posizioneSezione, 1))
            }
            // If no view holder exists at that position, focus stays where it is.
            1 -> activity.elenco.findViewHolderForAdapterPosition(posizioneSezione)?.itemView?.requestFocus()
            else -> activity.elenco.findViewHolderForAdapterPosition(posizioneSezione)?.itemView?.requestFocus()
        }
    }
}
