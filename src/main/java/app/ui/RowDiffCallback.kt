/*
 * Compares old and new home rows for DiffUtil. A row counts as the same item when its title
 * matches, and as unchanged only when the HomeRiga objects are equal.
 */
package app.ui

import androidx.recyclerview.widget.DiffUtil

/**
 * Confronta le righe della home per aggiornare solo quelle cambiate.
 */
class RowDiffCallback(
    val vecchia: List<HomeRiga>,
    val nuova: ArrayList<HomeRiga>
) : DiffUtil.Callback() {
    override fun getOldListSize() = vecchia.size
    override fun getNewListSize() = nuova.size
    override fun areItemsTheSame(vecchio: Int, nuovo: Int): Boolean = vecchia[vecchio].titolo == nuova[nuovo].titolo
    override fun areContentsTheSame(vecchio: Int, nuovo: Int): Boolean = vecchia[vecchio] == nuova[nuovo]
}
