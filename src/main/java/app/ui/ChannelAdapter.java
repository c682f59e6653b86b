/*
 * Binds live-channel rows: each RigaOraInTv in items becomes a row with name, quality badge, logo,
 * favourite star and, when it has a schedule, the programme on air with a progress bar and minutes
 * left. Every bind also attaches focus, key and click handlers. Progress is measured against
 * nowMillis, which this class reads but never sets, so rows show progress as of that stored
 * instant rather than the clock at bind time. items starts as an empty list and is replaced from
 * outside; getItemCount and binding read whichever list is current.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import it.sylavan.app.OraInTvActivity;
import it.sylavan.app.R;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final OraInTvActivity activity;
    /**
     * Raw list whose elements are cast to RigaOraInTv at bind, so an element of any other type
     * fails with ClassCastException.
     */
    public List items;
    /** Istante "adesso" usato per l'avanzamento dei programmi. */
    public long nowMillis;

    public ChannelAdapter(OraInTvActivity activity) {
        this.activity = activity;
        this.items = Collections.emptyList();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
        ChannelViewHolder2 itemHolder = (ChannelViewHolder2) baseHolder;
        RigaOraInTv item = (RigaOraInTv) items.get(position);
        long currentTime = nowMillis;
        TextView remainingText= itemHolder.remainingText;
        TextView currentProgramText = itemHolder.nowTitle;
        ProgressBar progressBar= itemHolder.progressBar;
        Button favoriteButton = itemHolder.favoriteButton;
        ImageView logoImageView = itemHolder.logo;
        OraInTvActivity activity= itemHolder.activity;

        String category = item.getCategoria();
        String currentProgramTitle = item.getTitoloAdesso();
        String logoUrl = item.getLogo();
        long progressStart = item.getInizio();
        long progressEnd= item.getFine();

        // Recycled rows keep view properties from earlier binds, so the scale is reset to 1 each
        // time.
        itemHolder.itemView.setScaleX(1.0f);
        itemHolder.itemView.setScaleY(1.0f);

        TextView channelNameText = itemHolder.channelName;
        // The language prefix is removed first, then the badge text is stripped from the name,
        // because the badge has its own view next to it.
        String cleanName = ActivityNavigator.stripLanguagePrefix(item.getCanale());
        String badge = item.getEtichetta();
        channelNameText.setText(ChannelNameUtils.stripSuffix(cleanName, badge));

        // Badge qualità accanto al nome, nascosto se vuoto.
        TextView qualityBadge = itemHolder.quality;
        qualityBadge.setText(badge);
        // badge.length() is called directly, so the badge must be non-null.
        qualityBadge.setVisibility(badge.length() == 0 ? View.GONE : View.VISIBLE);
        // A non-empty URL loads at the logo dimensions, showing the placeholder while loading and
        // on error. An empty one cancels any earlier request on this recycled view before setting
        // the placeholder, so an old logo cannot arrive late.
        if (logoUrl.length() > 0) {
            int logoWidth = activity.getResources().getDimensionPixelSize(R.dimen.logo_canale_larghezza);
            int logoHeight = activity.getResources().getDimensionPixelSize(R.dimen.logo_canale_altezza);
            Glide.with(logoImageView)
                    .load(logoUrl)
                    .placeholder(R.drawable.segnaposto_diretta)
                    .error(R.drawable.segnaposto_diretta)
                    .fitCenter()
                    .override(logoWidth, logoHeight)
                    .into(logoImageView);
        } else {
            Glide.with(logoImageView).clear(logoImageView);
            logoImageView.setImageResource(R.drawable.segnaposto_diretta);
        }

        // Favourite ids are the channel id prefixed with "d:"; the same string goes to
        // FavoriteToggleListener.
        String contentId = "d:" + item.getIdCanale();
        boolean isFavorite = activity.getPreferiti().contains(contentId);
        // Filled star when the id is in the favourites set, outline star otherwise.
        favoriteButton.setText(isFavorite ? "\u2605" : "\u2606");
        favoriteButton.setOnClickListener(new FavoriteToggleListener(
                activity,
                item,
                contentId,
                itemHolder
        ));

        // Requiring end > start keeps totalDuration above zero for the division below; a null
        // title or equal times fall to the else branch.
        if (currentProgramTitle != null && progressEnd > progressStart) {
            // Orario di inizio e titolo del programma in corso; la categoria solo se non ne è impostata una
            String scheduleText = activity.getCategoria() == null
                    ? "  ·  " + ActivityNavigator.stripLanguagePrefix(category)
                    : "";
            currentProgramText.setText(activity.getOraFormat().format(new Date(progressStart)) + "  "
                    + currentProgramTitle + scheduleText);

            // Example: start 20:00, end 21:00 (3,600,000 ms), now 20:15 gives elapsed 900,000,
            // ratio 0.25, bar 25 and 45 minutes left. Before the start, elapsed is clamped to 0;
            // after the end, the bar is capped at 100.
            float totalDuration = progressEnd - progressStart;
            long elapsedTime = currentTime - progressStart;
            if (elapsedTime < 0)
                elapsedTime = 0;
            float progressRatio = elapsedTime / totalDuration;

            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(Math.max(0, Math.min(100, (int) (progressRatio * 100))));

            // Integer division truncates, so 30 s left gives 0 and the text is cleared rather than
            // showing zero minutes; past the end the value is negative and is also cleared.
            int minutesRemaining = (int) ((progressEnd - currentTime) / 60000);
            remainingText.setText(minutesRemaining > 0
                    ? activity.getString(R.string.restano_min, minutesRemaining)
                    : "");
        } else {
            // Senza palinsesto: la categoria, oppure il testo "senza palinsesto" se ne è impostata una.
            currentProgramText.setText(activity.getCategoria() != null
                    ? activity.getString(R.string.senza_palinsesto)
                    : ActivityNavigator.stripLanguagePrefix(category));
            // INVISIBLE rather than GONE keeps the bar's space in the row.
            progressBar.setVisibility(View.INVISIBLE);
            remainingText.setText("");
        }

        itemHolder.itemView.setNextFocusLeftId(R.id.lat_diretta);
        // La prima riga porta il focus verso l'alto sul chip "tutti".
        if (itemHolder.getAdapterPosition() == 0) {
            itemHolder.itemView.setNextFocusUpId(R.id.chip_tutti);
        } else {
            // NO_ID clears the chip_tutti target that a recycled holder may still carry from
            // position 0.
            itemHolder.itemView.setNextFocusUpId(View.NO_ID);
        }
        // Listeners are replaced on every bind, so each one captures the current item and holder
        // rather than those of an earlier bind.
        itemHolder.itemView.setOnKeyListener(
                new ChannelRowKeyListener(itemHolder, activity));
        favoriteButton.setOnKeyListener(
                new ChannelRowKeyListener(activity, itemHolder));

        favoriteButton.setOnFocusChangeListener(new ActivityFocusListener(activity, itemHolder));
        itemHolder.itemView.setOnClickListener(new ClickDispatcher(activity, 6, item));
        }

    @Override
    public final ChannelViewHolder2
    onCreateViewHolder(
            ViewGroup viewGroup,
            int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_canale, viewGroup, false);
        return new ChannelViewHolder2(this.activity, itemView);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

}
