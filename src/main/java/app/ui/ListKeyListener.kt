package app.ui

import android.view.KeyEvent
import android.view.View
import it.sylavan.app.CercaActivity
import it.sylavan.app.ImpostazioniActivity

/**
 * D-pad on a row of a single-column list (search results, settings). Left leaves the list: to the
 * on-screen keyboard in the search, to the side menu in the settings. Up on the first row and
 * down on the last are consumed, so the focus stays in the list.
 */
class ListKeyListener private constructor(
    private val host: Any,
    private val position: Int,
    private val adapter: MultiTypeAdapter,
) : View.OnKeyListener {

    constructor(activity: CercaActivity, position: Int, adapter: MultiTypeAdapter) : this(activity as Any, position, adapter)

    constructor(position: Int, adapter: MultiTypeAdapter, activity: ImpostazioniActivity) : this(activity as Any, position, adapter)

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        if (event.action != KeyEvent.ACTION_DOWN) return false
        return when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                val host = host
                if (host is CercaActivity) host.focusKeyboard() else (host as ImpostazioniActivity).sideMenu.focusCurrentItem()
                true
            }
            KeyEvent.KEYCODE_DPAD_UP -> position == 0
            KeyEvent.KEYCODE_DPAD_DOWN -> position >= adapter.itemCount - 1
            else -> false
        }
    }
}
