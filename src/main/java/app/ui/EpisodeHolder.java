package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.sylavan.app.R;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

public final class EpisodeHolder extends RecyclerView.ViewHolder {
    public final ImageView thumbnail;
    public final TextView episodeTitle;
    public final TextView episodeDescription;

    /** binding: miniatura, titolo e descrizione dell'episodio. */
    public EpisodeHolder(View view) {
        super(view);
        // requireNonNull on a missing view throws NullPointerException, so a layout without these ids
        // fails when the holder is created rather than at bind.
        this.thumbnail = Objects.requireNonNull(view.findViewById(R.id.miniatura));
        this.episodeTitle = Objects.requireNonNull(view.findViewById(R.id.titolo_episodio));
        this.episodeDescription = Objects.requireNonNull(view.findViewById(R.id.descrizione_episodio));
    }
}
