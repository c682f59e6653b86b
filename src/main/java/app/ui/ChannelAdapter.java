package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import collections.EmptyItems;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import it.sylavan.app.ElencoActivity;
import it.sylavan.app.OraInTvActivity;
import it.sylavan.app.R;
import list.ItemHolder;
import list.RowAdapter;
import app.text.Regex;

import java.util.Date;
import java.util.List;

/**
 * Rows of the "now on TV" list: channel name, quality badge, logo, favourite toggle and progress
 * of the current program.
 */
public final class ChannelAdapter extends RowAdapter {
    public final OraInTvActivity activity;
    public List items;
    /** Istante "adesso" usato per l'avanzamento dei programmi. */
    public long nowMillis;

    public ChannelAdapter(OraInTvActivity activity) {
        this.activity = activity;
        // Starts with no items, so the count is 0 until a list is assigned.
        this.items = EmptyItems.INSTANCE;
    }

    @Override
    public final void onBindViewHolder(ItemHolder baseHolder, int position) {
        ChannelViewHolder2 itemHolder = (ChannelViewHolder2) baseHolder;
        OraInTvRow item = (OraInTvRow) items.get(position);
        // Every row is measured against the same adapter-wide time. If nowMillis was never set, it
        // is 0.
        long currentTime = nowMillis;
        TextView nextProgramText= itemHolder.remaining;
        TextView currentProgramText = itemHolder.nowPlaying;
        ProgressBar progressBar= itemHolder.progressBar;
        Button favoriteButton = itemHolder.starButton;
        ImageView logoImageView = itemHolder.logo;
        OraInTvActivity activity= itemHolder.activity;

        String category = item.category;
        String currentProgramTitle = item.programTitle;
        String logoUrl = item.logoUrl;
        long progressStart = item.startMillis;
        long progressEnd= item.endMillis;

        // Resets any scale a recycled view may still carry.
        itemHolder.itemView.setScaleX(1.0f);
        itemHolder.itemView.setScaleY(1.0f);

        TextView channelNameText = itemHolder.channelName;
        Regex regex = ChannelNameUtils.QUALITY_TAGS;
        int selectedTab = ElencoActivity.initialPosition;
        String cleanName = ActivityNavigator.stripLanguagePrefix(item.name);
        String badge = item.badge;
        // The language prefix is removed first, then the badge suffix.
        channelNameText.setText(ChannelNameUtils.stripSuffix(cleanName, badge));

        // Badge qualità accanto al nome, nascosto se vuoto.
        TextView qualityBadge = itemHolder.quality;
        // badge and logoUrl must be non-null, because their length is read directly.
        qualityBadge.setText(badge);
        qualityBadge.setVisibility(badge.length() == 0 ? View.GONE : View.VISIBLE);
        if (logoUrl.length() > 0) {
            // The decode size is bounded to the logo dimensions from resources.
            int logoWidth = activity.getResources().getDimensionPixelSize(R.dimen.logo_canale_larghezza);
            int logoHeight = activity.getResources().getDimensionPixelSize(R.dimen.logo_canale_altezza);
            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(logoImageView)
                    .load(logoUrl)
                    .k(R.drawable.segnaposto_diretta))
                    .f(R.drawable.segnaposto_diretta))
                    .e())
                    .override(logoWidth, logoHeight))
                    .into(logoImageView);
        } else {
            RequestManager glideHolder = Glide.with(logoImageView);
            glideHolder.l(new com.bumptech.glide.k_2(logoImageView));
            logoImageView.setImageResource(R.drawable.segnaposto_diretta);
        }

        // The favourite key is built from the id with the "d:" prefix. It must match the keys held
        // in the favourites set.
        String contentId = androidx.room.b_2.i(item.id, "d:");
        boolean isFavorite = activity.favorites.contains(contentId);
        favoriteButton.setText(isFavorite ? "\u2605" : "\u2606");
        favoriteButton.setOnClickListener(new FavoriteToggleListener(
                activity,
                item,
                isFavorite,
                contentId,
                itemHolder
        ));

        // Requiring end > start keeps the duration positive, so the ratio below never divides by
        // zero.
        if (currentProgramTitle != null && progressEnd > progressStart) {
            // Orario di inizio e titolo del programma in corso; la categoria solo se non ne è impostata una
            String scheduleText = activity.category == null
                    ? "  ·  " + ActivityNavigator.stripLanguagePrefix(category)
                    : "";
            currentProgramText.setText(activity.timeFormat.format(new Date(progressStart)) + "  "
                    + currentProgramTitle + scheduleText);

            float totalDuration = progressEnd - progressStart;
            long elapsedTime = currentTime - progressStart;
            // Before the program starts, the bar stays at 0.
            if (elapsedTime < 0)
                elapsedTime = 0;
            // Example: start 20:00, end 21:00, now 20:15 gives 900000 / 3600000 = 0.25, shown as
            // 25.
            float progressRatio = elapsedTime / totalDuration;

            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(com.bumptech.glide.c_2.l((int) (progressRatio * 100), 0, 100));

            // Integer division rounds toward zero, so 90 s left gives 1. Under a minute left, or
            // after the end, the text is cleared.
            int minutesRemaining = (int) ((progressEnd - currentTime) / 60000);
            nextProgramText.setText(minutesRemaining > 0
                    ? activity.getString(R.string.restano_min, minutesRemaining)
                    : "");
        } else {
            // Senza palinsesto: la categoria, oppure il testo "senza palinsesto" se ne è impostata una.
            currentProgramText.setText(activity.category != null
                    ? activity.getString(R.string.senza_palinsesto)
                    : ActivityNavigator.stripLanguagePrefix(category));
            // INVISIBLE rather than GONE keeps the bar's space in the row.
            progressBar.setVisibility(View.INVISIBLE);
            nextProgramText.setText("");
        }

        itemHolder.itemView.setNextFocusLeftId(R.id.lat_diretta);
        // La prima riga porta il focus verso l'alto sul chip "tutti".
        if (itemHolder.getAdapterPosition() == 0) {
            itemHolder.itemView.setNextFocusUpId(R.id.chip_tutti);
        }
        itemHolder.itemView.setOnKeyListener(
                new KeyNavigationListener2(itemHolder, activity));
        favoriteButton.setOnKeyListener(
                new KeyNavigationListener2(activity, itemHolder));

        favoriteButton.setOnFocusChangeListener(new ActivityFocusListener(activity, itemHolder));
        itemHolder.itemView.setOnClickListener(new ClickDispatcher(activity, 6, item));
        }

    @Override
    public final ChannelViewHolder2
    onCreateViewHolder(
            ViewGroup viewGroup,
            int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_canale, viewGroup, false);
        OraInTvActivity activityRef = this.activity;
        return new ChannelViewHolder2(activityRef, itemView);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

}
