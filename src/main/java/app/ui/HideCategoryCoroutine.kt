/*
 * Hides a category. It first persists the category on the IO dispatcher, then clears the home
 * screen's cached content, removes the row from the adapter, updates the count label and shows a
 * toast. When the list is now empty it switches the activity to its empty state; otherwise it
 * posts a task that scrolls to and selects the neighbouring row. The steps after withContext touch
 * views, so the caller's context must be the main thread.
 */
package app.ui

import android.widget.Toast
import it.sylavan.app.ElencoActivity
import it.sylavan.app.HomeActivity
import it.sylavan.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HideCategoryCoroutine(
    val holder: CategoryViewHolder,
    val position: Int,
    val adapter: MultiTypeAdapter,
    val activity: ElencoActivity,
    val group: MediaGroup,
) {
    suspend fun run() {
        // Salva la categoria nascosta in background prima di aggiornare la lista.
        withContext(Dispatchers.IO) {
            activity.saveHiddenCategory(group)
        }
        it.sylavan.app.HomeActivity.cachedContent = null
        fun Int.takeIfSet(): Int? = if (this == -1) null else this
        // bindingAdapterPosition is -1 once the holder is no longer bound. In that case the stored
        // position is used, clamped into the list: position 7 with 5 items removes index 4.
        val exactPos = this.holder.bindingAdapterPosition
            .takeIfSet()
        // With no exact position and no items, coerceIn(0, -1) would throw, so the method stops
        // here.
        if (exactPos == null && this.adapter.items.isEmpty()) return
        val idx = exactPos
            ?: this.position.coerceIn(0, this.adapter.items.lastIndex)
        (this.adapter.items as MutableList<Any>).removeAt(idx)
        // This is computed after the removal. Removing index 4 from 5 items leaves lastIndex 3, so
        // focus goes to 3. Removing index 1 keeps 1, which is now the row that moved up.
        val nextFocusPos = idx.coerceAtMost(this.adapter.items.lastIndex)
        this.adapter.notifyItemRemoved(idx)
        val remain = this.adapter.items.size
        this.activity.statusView.text = this.activity.resources
            .getQuantityString(R.plurals.conteggio_categorie, remain, remain)
        Toast.makeText(this.activity, R.string.categoria_nascosta, Toast.LENGTH_SHORT).show()
        if (this.adapter.items.isEmpty()) {
            this.activity.updateState(
                true,
                this.activity.getString(R.string.nessuna_categoria),
            )
            return
        }
        // Posted so that selection runs after the removal notification has been handled.
        this.activity.recyclerView.post {
            this.adapter.scrollAndSelect(nextFocusPos, false)
        }
    }
}
