/*
 * Holds a row's title, subtitle and status TextViews, looked up once by id when the holder is
 * built so binding can set text without further lookups.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import it.sylavan.app.R;

public final class ItemViewHolder3 extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final TextView titoloView;
    public final TextView sottotitoloView;
    public final TextView statoView;

    public ItemViewHolder3(View view) {
        super(view);
        this.titoloView = view.findViewById(R.id.titolo);
        this.sottotitoloView = view.findViewById(R.id.sottotitolo);
        this.statoView = view.findViewById(R.id.stato);
    }
}
