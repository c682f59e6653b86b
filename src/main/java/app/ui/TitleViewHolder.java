/*
 * Caches the title, subtitle and status text views of a title row. Unlike CategoryViewHolder it
 * does no null checks, so a missing id leaves its field null.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import it.sylavan.app.R;

import androidx.recyclerview.widget.RecyclerView;

public final class TitleViewHolder extends RecyclerView.ViewHolder {
    public final TextView subtitle;
    public final TextView status;
    public final TextView title;

    public TitleViewHolder(View view) {
        super(view);
        this.title = view.findViewById(R.id.titolo);
        this.subtitle = view.findViewById(R.id.sottotitolo);
        this.status = view.findViewById(R.id.stato);
    }
}
