package app.ui

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView

/**
 * Show-listener of a list dialog (seasons, player choices): sizes the window to 460 dp wide, then
 * scrolls to the active button and focuses it (or the first button when none is active).
 */
class DialogShowListener(
    private val dialog: Dialog,
    private val density: Float,
    private val list: LinearLayout,
    private val scrollView: ScrollView,
    private val active: View?,
) : DialogInterface.OnShowListener {
    override fun onShow(d: DialogInterface?) {
        dialog.window?.setLayout((460 * density).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        val target = active ?: list.getChildAt(0) ?: return
        // Posted so the buttons are laid out and their top is known.
        scrollView.post {
            scrollView.scrollTo(0, (target.top - (40 * density).toInt()).coerceAtLeast(0))
            target.requestFocus()
        }
    }
}
