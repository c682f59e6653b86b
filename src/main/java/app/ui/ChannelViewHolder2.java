package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.sylavan.app.OraInTvActivity;
import it.sylavan.app.R;

/**
 * Looks up the views of one channel item once, at construction, so binding does not repeat the
 * lookups. An id absent from the inflated layout leaves its field null.
 */
public final class ChannelViewHolder2 extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final OraInTvActivity activity;
    public final ImageView logo;
    public final TextView channelName;
    public final TextView quality;
    public final Button favoriteButton;
    public final TextView nowTitle;
    public final ProgressBar progressBar;
    public final TextView remainingText;

    public ChannelViewHolder2(OraInTvActivity oraInTvActivity, View itemView) {
        super(itemView);
        activity = oraInTvActivity;
        logo = itemView.findViewById(R.id.logo);
        channelName = itemView.findViewById(R.id.canale);
        quality = itemView.findViewById(R.id.qualita);
        favoriteButton = itemView.findViewById(R.id.stella);
        nowTitle = itemView.findViewById(R.id.adesso);
        progressBar = itemView.findViewById(
                R.id.avanzamento);
        remainingText = itemView.findViewById(
                R.id.mancano);
    }
}
