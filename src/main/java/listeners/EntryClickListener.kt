package listeners

import android.view.View
import app.ui.MenuEntry3
import app.ui.Outcome

/**
 * Click on a list row that carries its own action: kind 6 a search result ([Outcome.openAction]:
 * play the channel or open the title's details), kind 7 a settings row ([MenuEntry3.azione]).
 */
class EntryClickListener(private val kind: Int, private val item: Any) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            6 -> (item as Outcome).openAction.invoke()
            else -> (item as MenuEntry3).azione.invoke()
        }
    }
}
