package app.ui;

import android.view.View;
import android.widget.TextView;

import it.sylavan.app.R;

import o3.a1_2;

public final class TitleViewHolder extends a1_2 {
    public final TextView subtitle;
    public final TextView status;
    public final TextView title;

    /**
     * Lookups are unchecked; a missing id leaves its field null until first use.
     */
    public TitleViewHolder(View view) {
        super(view);
        this.title = (TextView) view.findViewById(R.id.titolo);
        this.subtitle = (TextView) view.findViewById(R.id.sottotitolo);
        this.status = (TextView) view.findViewById(R.id.stato);
    }
}
