/*
 * Moves focus to one category row of the activity's list, either to its hide button or to its
 * container. In mode 0, when the row is not found or refuses focus, it posts a single further
 * attempt in mode 1 after 50 ms, and mode 1 tries once without retrying again.
 */
package app.ui

import android.view.View

class FocusItemRunnable(
    val activity: it.sylavan.app.ElencoActivity,
    val position: Int,
    val preferHide: Boolean,
    val mode: Int,
) : Runnable {
    override fun run() {
        if (this.mode == 0) {
            val viewHolder = activity.recyclerView.findViewHolderForAdapterPosition(this.position)
                as? CategoryViewHolder
            val target = if (this.preferHide) {
                viewHolder?.hideButton
            } else {
                viewHolder?.container
            }
            // requestFocus returns false while the view cannot take focus yet, for example before
            // the row is laid out; mode 1 stops the chain, so there are at most two attempts.
            if (target == null || !target.requestFocus()) {
                // Riprova una sola volta dopo un breve ritardo.
                activity.recyclerView.postDelayed(
                    FocusItemRunnable(
                        activity = activity,
                        position = this.position,
                        preferHide = this.preferHide,
                        mode = 1,
                    ),
                    50L,
                )
            }
        } else {
            val viewHolder = activity.recyclerView.findViewHolderForAdapterPosition(this.position)
                as? CategoryViewHolder
            val target: View? = if (this.preferHide) viewHolder?.hideButton else viewHolder?.container
            target?.requestFocus()
        }
    }
}
