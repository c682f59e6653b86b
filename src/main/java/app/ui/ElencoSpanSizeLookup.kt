/*
 * Sets grid span sizes for the list screen so that header rows fill every column and all other
 * items take one.
 */
package app.ui

import androidx.recyclerview.widget.GridLayoutManager
import it.sylavan.app.ElencoActivity

class ElencoSpanSizeLookup(private val activity: ElencoActivity, private val spanCount: Int) :
    GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        val adapter = activity.recyclerView.adapter
        // Item view type 1 takes the whole row
        val isHeader = adapter != null && adapter.getItemViewType(position) == 1
        // When the adapter is still null, each position counts as a single cell.
        return if (isHeader) spanCount else 1
    }
}
