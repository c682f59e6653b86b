/*
 * Holder for one row that contains its own horizontal RecyclerView. The constructor finds the
 * title, note and list views. It configures the inner list with a horizontal LinearLayoutManager,
 * the shared RecycledViewPool, and the prefetch and cache limits from RenderingBudget. label is
 * the only mutable field and is left null here.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.sylavan.app.R;

public final class RowViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView noteView;
    public final RecyclerView listView;
    public String label;

    /**
     * Crea la riga e il suo elenco orizzontale, che usa lo stesso pool di tessere.
     *
     * @param pool   le tessere da riutilizzare tra le righe
     * @param budget i limiti di prefetch e di cache dell'elenco
     */
    public RowViewHolder(View itemView, RecyclerView.RecycledViewPool pool, RenderingBudget budget) {
        super(itemView);
        RecyclerView rowView;
        TextView textView;
        // pool and budget are null-checked first, so a missing argument fails before any view
        // lookup.
        pool.getClass();
        budget.getClass();
        View viewCasted = itemView.findViewById(R.id.titolo_riga);
        viewCasted.getClass();
        textView = (TextView) viewCasted;
        this.titleView = textView;
        viewCasted = itemView.findViewById(R.id.nota_riga);
        viewCasted.getClass();
        textView = (TextView) viewCasted;
        this.noteView = textView;
        viewCasted = itemView.findViewById(R.id.elenco);
        rowView = (RecyclerView) viewCasted;
        // If the list view is missing, calling getContext here throws NullPointerException before
        // the later getClass check is reached.
        rowView.getContext();
        LinearLayoutManager layoutManager = new LinearLayoutManager(rowView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        // The initial prefetch count is how many items the nested horizontal list prepares ahead
        // when the row comes into view.
        layoutManager.setInitialPrefetchItemCount(budget.prefetchTessereHome);
        rowView.setLayoutManager(layoutManager);
        // Sharing one pool lets a view that leaves one row be reused by another row.
        rowView.setRecycledViewPool(pool);
        // setHasFixedSize tells RecyclerView that adapter changes do not alter the list's own
        // size. setItemAnimator(null) turns off item change animations.
        rowView.setHasFixedSize(true);
        rowView.setItemViewCacheSize(budget.cacheTessereHome);
        rowView.setItemAnimator(null);
        viewCasted.getClass();
        this.listView = (RecyclerView) viewCasted;
    }
}
