package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.sylavan.app.R;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder for a row with cover, progress bar, title and remaining-time text.
 */
public final class ChannelHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final ImageView cover;
    public final ProgressBar progressBar;
    public final TextView remaining;
    public final View rowView;

    public ChannelHolder(View rowView) {
        super(rowView);
        View viewById = rowView.findViewById(R.id.copertina);
        // getClass on null throws NullPointerException, so each id must exist in the given layout.
        viewById.getClass();
        this.cover = (ImageView) viewById;
        View viewById2 = rowView.findViewById(R.id.avanzamento);
        viewById2.getClass();
        this.progressBar = (ProgressBar) viewById2;
        View viewById3 = rowView.findViewById(R.id.titolo);
        viewById3.getClass();
        this.title = (TextView) viewById3;
        View viewById4 = rowView.findViewById(R.id.resta);
        viewById4.getClass();
        this.remaining = (TextView) viewById4;
        // The same view as itemView, kept as its own field.
        this.rowView = rowView;
    }
}
