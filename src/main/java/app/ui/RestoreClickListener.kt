package app.ui

import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import it.sylavan.app.ControlloActivity
import kotlinx.coroutines.launch

/**
 * A row of the hidden-categories list (ControlloActivity): restores that category alone
 * (RemoveItemCoroutine mode 0: unhide, drop the row, update the section count, keep the focus).
 */
class RestoreClickListener(
    private val holder: RecyclerView.ViewHolder,
    private val activity: ControlloActivity,
    private val adapter: MultiTypeAdapter,
    private val group: MediaGroup,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        val position = holder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) return
        activity.lifecycleScope.launch { RemoveItemCoroutine(adapter, position, activity, group, 0).run() }
    }
}
