/*
 * RecyclerView holder that looks up the cover image, title text and star view of one media row
 * once at construction, so binding code reads the cached fields instead of searching the view
 * tree.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import it.sylavan.app.R;

public final class MediaViewHolder extends RecyclerView.ViewHolder {
    public final View rootView;
    public final ImageView coverImage;
    public final TextView titleText;
    public final TextView starView;

    public MediaViewHolder(View view) {
        super(view);
        this.rootView = view;
        this.coverImage = view.findViewById(R.id.copertina);
        this.titleText = view.findViewById(R.id.titolo);
        this.starView = view.findViewById(R.id.stella);
    }
}
