package app.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import it.sylavan.app.R;

import androidx.recyclerview.widget.RecyclerView;

public final class CategoryViewHolder extends RecyclerView.ViewHolder {
    public final View container;
    public final ImageButton hideButton;
    public final TextView subtitle;
    public final TextView status;
    public final TextView title;

    /**
     * Each lookup is dereferenced at once, so a layout missing any of these ids throws
     * NullPointerException at construction rather than at first bind.
     */
    public CategoryViewHolder(final View view) {
        super(view);

        final View container = view.findViewById(R.id.contenuto_categoria);
        container.getClass();
        this.container = container;

        final View title = view.findViewById(R.id.titolo);
        title.getClass();
        this.title = (TextView) title;

        final View subtitle = view.findViewById(R.id.sottotitolo);
        subtitle.getClass();
        this.subtitle = (TextView) subtitle;

        final View status = view.findViewById(R.id.stato);
        status.getClass();
        this.status = (TextView) status;

        final View hideButton = view.findViewById(R.id.nascondi_categoria);
        hideButton.getClass();
        this.hideButton = (ImageButton) hideButton;
    }
}
