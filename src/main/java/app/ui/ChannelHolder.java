/*
 * Caches the cover, progress bar, title and remaining-time views of a row, looked up once when the
 * holder is created so that binding does not search the layout again.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.sylavan.app.R;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

public final class ChannelHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final ImageView cover;
    public final ProgressBar progressBar;
    public final TextView remaining;
    public final View rowView;

    public ChannelHolder(View rowView) {
        super(rowView);
        // A null lookup throws NullPointerException, so each id must exist in the given layout.
        this.cover = Objects.requireNonNull(rowView.findViewById(R.id.copertina));
        this.progressBar = Objects.requireNonNull(rowView.findViewById(R.id.avanzamento));
        this.title = Objects.requireNonNull(rowView.findViewById(R.id.titolo));
        this.remaining = Objects.requireNonNull(rowView.findViewById(R.id.resta));
        // rowView is the same view passed to super, which RecyclerView also exposes as itemView.
        this.rowView = rowView;
    }
}
