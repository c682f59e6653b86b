package app.ui

import android.view.KeyEvent
import android.view.View
import android.widget.Button
import it.sylavan.app.LinguaActivity
import kotlin.math.max
import kotlin.math.min

// Navigazione col telecomando: tra pulsanti in fila (kind 0) o nella lista delle lingue (kind 1).
class KeyNavigationListener4 : View.OnKeyListener {

    val kind: Int
    val number: Int
    val context: Any

    /**
     * This constructor is for the language list (kind 1).
     */
    constructor(number: Int, context: LinguaActivity) {
        kind = 1
        this.number = number
        this.context = context
    }

    override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
        when (kind) {
            0 -> {
                val pulsanti = context as ArrayList<Button>
                // Only key-down events are handled. Key-up returns false.
                if (event!!.action != KeyEvent.ACTION_DOWN) return false
                when (keyCode) {
                    // Up and down are consumed without moving, so focus stays in the row.
                    KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN -> {}
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        // Only the first event of a held key moves focus, one button per press.
                        // Index 0 pressing left stays on 0.
                        if (event.repeatCount == 0) {
                            val nuovo = (number - 1)
                            pulsanti.get(max(nuovo, 0)).requestFocus()
                        }
                    }

                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        if (event.repeatCount == 0) {
                            val nuovo = (number + 1)
                            // The last button pressing right stays on the last button.
                            pulsanti.get(min(nuovo, pulsanti.size - 1)).requestFocus()
                        }
                    }

                    else -> return false
                }
                return true
            }

            else -> {
                val activity = context as LinguaActivity
                if (event!!.action == KeyEvent.ACTION_DOWN) {
                    // Left jumps to the side menu's current item, and down on the last language is
                    // consumed. Every other key returns false and is left to default handling.
                    if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            activity.sideMenu.focusCurrentItem()
                            return true
                        }
                    } else if (number >= activity.languages.size - 1) {
                        // Giù sull'ultima lingua non esce dalla lista
                        return true
                    }
                }
                return false
            }
        }
    }

    /**
     * This constructor is for a row of buttons (kind 0), where number is this button's index.
     */
    constructor(number: Int, context: ArrayList<Button>) {
        kind = 0
        this.context = context
        this.number = number
    }
}
