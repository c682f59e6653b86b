package app.ui

import android.view.KeyEvent
import android.view.View
import it.sylavan.app.ElencoActivity

/**
 * Tasti della lista categorie: giu' puo' essere bloccato, sinistra puo' portare
 * il fuoco al menu laterale.
 */
class KeyHandler2(
    val bloccaScorrimentoBasso: Boolean,
    val vaiAMenu: Boolean,
    val activity: ElencoActivity
) : View.OnKeyListener {
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            // Down is consumed when scrolling down is blocked, and passed on otherwise.
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) return bloccaScorrimentoBasso
            // Left moves focus to the side menu and is consumed only when vaiAMenu is set.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && vaiAMenu) {
                activity.sideMenu.focusCurrentItem()
                return true
            }
        }
        // Key-up events and all other keys are left to the default handling.
        return false
    }
}
