package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.sylavan.app.R;
import androidx.recyclerview.widget.RecyclerView;

public final class EpisodeHolder extends RecyclerView.ViewHolder {
    public final ImageView thumbnail;
    public final TextView episodeTitle;
    public final TextView episodeDescription;

    /** binding: miniatura, titolo e descrizione dell'episodio. */
    public EpisodeHolder(View view) {
        super(view);
        View viewById = view.findViewById(R.id.miniatura);
        // getClass on a missing view throws NullPointerException, so a layout without these ids
        // fails when the holder is created rather than at bind.
        viewById.getClass();
        this.thumbnail = (ImageView) viewById;
        View viewById2 = view.findViewById(R.id.titolo_episodio);
        viewById2.getClass();
        this.episodeTitle = (TextView) viewById2;
        View viewById3 = view.findViewById(R.id.descrizione_episodio);
        viewById3.getClass();
        this.episodeDescription = (TextView) viewById3;
    }
}
