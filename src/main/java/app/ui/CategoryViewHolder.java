package app.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import it.sylavan.app.R;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

public final class CategoryViewHolder extends RecyclerView.ViewHolder {
    public final View container;
    public final ImageButton hideButton;
    public final TextView subtitle;
    public final TextView status;
    public final TextView title;

    /**
     * Each lookup is checked at once, so a layout missing any of these ids throws
     * NullPointerException at construction rather than at first bind.
     */
    public CategoryViewHolder(final View view) {
        super(view);

        this.container = Objects.requireNonNull(view.findViewById(R.id.contenuto_categoria));
        this.title = Objects.requireNonNull(view.findViewById(R.id.titolo));
        this.subtitle = Objects.requireNonNull(view.findViewById(R.id.sottotitolo));
        this.status = Objects.requireNonNull(view.findViewById(R.id.stato));
        this.hideButton = Objects.requireNonNull(view.findViewById(R.id.nascondi_categoria));
    }
}
