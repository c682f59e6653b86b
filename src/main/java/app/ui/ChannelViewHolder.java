/*
 * Holds the views of one channel row so an adapter can bind a logo, name, quality, favourite star,
 * current-programme text and progress view without repeated lookups. It also keeps the
 * ElencoActivity that created it.
 */
package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import it.sylavan.app.ElencoActivity;
import it.sylavan.app.R;

import androidx.recyclerview.widget.RecyclerView;

public final class ChannelViewHolder extends RecyclerView.ViewHolder {
    public final ElencoActivity activity;
    public final Button favorite;
    public final ImageView logo;
    public final TextView name;
    public final TextView now;
    public final TextView quality;
    public final View progress;

    public ChannelViewHolder(ElencoActivity activity, View view) {
        super(view);
        this.activity = activity;
        // None of these lookups is null-checked, so a layout missing one of the ids leaves that
        // field null until it is used.
        this.logo = view.findViewById(R.id.logo);
        this.name = view.findViewById(R.id.canale);
        this.quality = view.findViewById(R.id.qualita);
        this.favorite = view.findViewById(R.id.stella);
        this.now = view.findViewById(R.id.adesso);
        this.progress = view.findViewById(R.id.avanzamento);
    }
}
