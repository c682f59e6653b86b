package actions

import app.ui.PlayerOptionsController

/** Runnable posted by a screen, chosen by [kind]: 24 focuses the first row of the options panel. */
class DelayedAction(val kind: Int, val target: Any?) : Runnable {
    override fun run() {
        when (kind) {
            else -> (target as PlayerOptionsController).recyclerView.getChildAt(0)?.requestFocus()
        }
    }
}
