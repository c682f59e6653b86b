/*
 * Binds the home screen rows. Each row shows a title, a note and a horizontal ContentAdapter that
 * shares the pool, focus manager and budget. A full bind goes through bindRow, which reuses the
 * inner adapter when its mode matches and diffs the new items. A bind with the "preferiti" payload
 * only refreshes the inner items' favourite state.
 */
package app.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import it.sylavan.app.R

/**
 * Adapter delle righe della home: ogni riga contiene una lista orizzontale di contenuti.
 */
class RowAdapter(
    var rows: ArrayList<HomeRiga>,
    val viewPool: RecyclerView.RecycledViewPool,
    val focusManager: RowFocusManager,
    val budget: RenderingBudget,
    val favoritesProvider: HomeTask,
    val onItemClick: HomeCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Gli id derivano dal titolo della riga
    init {
        // Ids are title hashes, so stable ids hold only while row titles stay distinct.
        setHasStableIds(true)
    }

    override fun getItemCount() = rows.size

    override fun getItemId(position: Int): Long =
        rows[position].titolo.hashCode().toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_riga, parent, false)
        return RowViewHolder(view, viewPool, budget)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindRow(holder as RowViewHolder, position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        val rowHolder = holder as RowViewHolder
        // Any other payload falls through to a full bind. Continue-watching and empty lists are
        // left untouched.
        if ("preferiti" in payloads) {
            // Aggiorna solo gli elementi della lista interna, senza ricollegare la riga
            (rowHolder.listView.adapter as? ContentAdapter)?.let { secondaria ->
                if (!secondaria.continuaAVedere && secondaria.items.size > 0) {
                    secondaria.notifyItemRangeChanged(0, secondaria.items.size, "preferito")
                }
            }
            return
        }
        bindRow(rowHolder, position)
    }

    fun bindRow(holder: RowViewHolder, position: Int) {
        val item = rows[position]
        // This is read before label is overwritten, so it tells whether this holder already showed
        // the same row.
        val stessaCategoria = holder.label == item.titolo
        holder.label = item.titolo
        holder.titleView.text = item.titolo
        holder.noteView.text = item.nota
        val adapter = holder.listView.adapter
        // A new ContentAdapter is created only when there is none or the continue mode differs,
        // which discards the old items.
        val listAdatt = if (adapter is ContentAdapter && adapter.continuaAVedere == item.continua) {
            adapter
        } else {
            ContentAdapter(item.continua, focusManager, budget, favoritesProvider, onItemClick)
                .also { holder.listView.adapter = it }
        }
        val nuovaLista = item.elementi
        val oldItems = listAdatt.items
        // focusedPosition holds the outer row position. Rebinding to a different row forces a diff
        // even when the lists are equal, and the flag is passed to ItemDiffCallback.
        val cambioSegnalibro = listAdatt.focusedPosition != position
        listAdatt.focusedPosition = position
        // List inequality here is structural, not by reference.
        if (oldItems != nuovaLista || cambioSegnalibro) {
            listAdatt.items = nuovaLista
            // prefetchedUpTo goes back to -1 whenever the items are replaced.
            listAdatt.prefetchedUpTo = -1
            // The diff is computed on the calling thread before the updates are dispatched.
            val diff = DiffUtil.calculateDiff(ItemDiffCallback(oldItems, nuovaLista, cambioSegnalibro))
            diff.dispatchUpdatesTo(listAdatt)
        }
        // Nuova categoria nella riga: si riparte dall'inizio
        if (!stessaCategoria) {
            holder.listView.scrollToPosition(0)
        }
    }
}
