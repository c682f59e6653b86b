/*
 * Holds a section header's title TextView, found by id once when the holder is built.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import it.sylavan.app.R;

public final class SectionViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final TextView titoloView;

    public SectionViewHolder(View view) {
        super(view);
        this.titoloView = view.findViewById(R.id.titolo_sezione);
    }
}
