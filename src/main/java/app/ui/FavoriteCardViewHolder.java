/*
 * Keeps the cover image, title and favourite button of one favourites card for an adapter to bind.
 * The lookups are unchecked, so a layout missing an id leaves that field null.
 */
package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import it.sylavan.app.R;

import androidx.recyclerview.widget.RecyclerView;

public final class FavoriteCardViewHolder extends RecyclerView.ViewHolder {
    public final ImageView cover;
    public final Button favoriteButton;
    public final TextView title;

    public FavoriteCardViewHolder(View view) {
        super(view);
        this.cover = view.findViewById(R.id.copertina);
        this.title = view.findViewById(R.id.titolo);
        this.favoriteButton = view.findViewById(R.id.preferito);
    }
}
