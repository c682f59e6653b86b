/*
 * Caches the image, title, type label and the up and down buttons of one content row.
 * ClickListener mode 0 moves focus between those two buttons.
 */
package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import it.sylavan.app.R;

import androidx.recyclerview.widget.RecyclerView;

public final class ContentViewHolder extends RecyclerView.ViewHolder {
    public final Button down;
    public final ImageView image;
    public final TextView title;
    public final TextView type;
    public final Button up;

    /**
     * The lookups are unchecked, so a missing id leaves its field null.
     */
    public ContentViewHolder(View view) {
        super(view);
        this.image = view.findViewById(R.id.immagine);
        this.title = view.findViewById(R.id.titolo);
        this.type = view.findViewById(R.id.tipo);
        this.up = view.findViewById(R.id.su);
        this.down = view.findViewById(R.id.giu);
    }
}
