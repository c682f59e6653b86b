/*
 * Key listener whose kind selects its role. Kind 0 wraps an existing listener and sends DPAD-left
 * to the sidebar. Any other kind handles DPAD presses on a channel row in ElencoActivity.
 */
package app.ui

import android.view.KeyEvent
import android.view.View
import it.sylavan.app.ElencoActivity

class KeyNavigationListener(
    private val kind: Int,
    private val listener: Any?,
    private val target: Any,
    private val handlesLeft: Boolean
) : View.OnKeyListener {
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        when (kind) {
            0 -> {
                val original = listener as View.OnKeyListener?
                val sidebar = target as SidebarController
                // The wrapped listener gets the event first. The sidebar is focused only if that
                // listener did not consume the event, the key is a left press and handlesLeft is
                // set.
                return if (original != null && original.onKey(v, keyCode, event)) {
                    true
                } else if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT && handlesLeft) {
                    sidebar.focusCurrentItem()
                    true
                } else false
            }
            else -> {
                val holder = listener as ChannelViewHolder
                val activity = target as ElencoActivity
                // Key-up and other actions are never consumed on this path.
                if (event.action != KeyEvent.ACTION_DOWN) return false
                return when (keyCode) {
                    // Returns handlesLeft here, so a true value swallows the down press and focus
                    // stays on the row.
                    KeyEvent.KEYCODE_DPAD_DOWN -> handlesLeft
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        activity.sideMenu.focusCurrentItem()
                        true
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        // Right moves focus from the row to its favorite button.
                        holder.favorite.requestFocus()
                        true
                    }
                    else -> false
                }
            }
        }
    }
}
