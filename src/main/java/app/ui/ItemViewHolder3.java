package app.ui;

import android.view.View;
import android.widget.TextView;

import it.sylavan.app.R;

/**
 * Holds the title, subtitle and status views of one row. A field is null when the layout lacks its
 * id.
 */
public final class ItemViewHolder3 extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final TextView titoloView;
    public final TextView sottotitoloView;
    public final TextView statoView;

    public ItemViewHolder3(View view) {
        super(view);
        View findViewById = view.findViewById(R.id.titolo);
        this.titoloView = (TextView) findViewById;
        View findViewById2 = view.findViewById(R.id.sottotitolo);
        this.sottotitoloView = (TextView) findViewById2;
        View findViewById3 = view.findViewById(R.id.stato);
        this.statoView = (TextView) findViewById3;
    }
}
