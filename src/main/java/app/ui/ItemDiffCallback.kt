/*
 * Compares two lists of home elements for DiffUtil. Rows match by key, and contents are compared
 * with equals unless ignoreContent is set.
 */
package app.ui

import androidx.recyclerview.widget.DiffUtil

class ItemDiffCallback(
    val oldItems: List<HomeElement>,
    val newItems: List<HomeElement>,
    val ignoreContent: Boolean,
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = this.oldItems.size

    override fun getNewListSize(): Int = this.newItems.size

    override fun areItemsTheSame(oldItemPos: Int, newItemPos: Int): Boolean =
        this.oldItems[oldItemPos].key == this.newItems[newItemPos].key

    /**
     * With ignoreContent true, every matched row reports its contents as changed, so each kept
     * item gets a change notification.
     */
    override fun areContentsTheSame(oldItemPos: Int, newItemPos: Int): Boolean =
        !this.ignoreContent &&
            this.oldItems[oldItemPos] == this.newItems[newItemPos]
}
