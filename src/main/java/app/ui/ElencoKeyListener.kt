/*
 * Handles D-pad presses on an ElencoActivity category row, consuming each handled key on
 * ACTION_DOWN: up and down select the neighbouring row through the adapter with the flag false,
 * left returns focus to the activity's side menu, and right moves to the row's hide button.
 */
package app.ui

import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import it.sylavan.app.ElencoActivity

class ElencoKeyListener(
    val holder: CategoryViewHolder,
    val activity: ElencoActivity,
    val adapter: MultiTypeAdapter
) : View.OnKeyListener {
    override fun onKey(v: View?, keyCode: Int, e: KeyEvent): Boolean {
        return when (e.action) {
            KeyEvent.ACTION_DOWN -> {
                val pos = holder.bindingAdapterPosition
                // While the holder is unbound the key is consumed so nothing else reacts to it.
                if (pos == RecyclerView.NO_POSITION) return true
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        adapter.scrollAndSelect(pos - 1, false)
                        true
                    }

                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        adapter.scrollAndSelect(pos + 1, false)
                        true
                    }

                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        activity.apply {
                            sideMenu.focusCurrentItem()
                        }
                        true
                    }

                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        holder.hideButton.requestFocus()
                        true
                    }

                    else -> false
                }
            }

            else -> false
        }
    }
}
