/*
 * Shows a list of SortedFavorite entries in which type "d" entries are drawn as channel rows and
 * all others as cover cards, chosen by getItemViewType and built by onCreateViewHolder. The
 * constructor records the ids of the "d" entries, in list order, in itemIds. A channel row's click
 * hands that array, together with its own id, to PlaybackLauncher.open. The list is held as
 * passed.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import it.sylavan.app.ElencoActivity;
import it.sylavan.app.R;

import java.util.ArrayList;
import java.util.List;

public final class FavoritesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ElencoActivity activity;
    public final List items;
    public final int[] itemIds;

    public FavoritesAdapter(ElencoActivity activityRef, List dataItems) {
        this.activity = activityRef;
        this.items = dataItems;
        // Two passes: the first keeps the "d" entries, the second takes their ids. For entries
        // d(5), m(9), d(7), itemIds becomes [5, 7] and the non-channel entry is left out.
        ArrayList channelItems = new ArrayList();
        for (Object element : dataItems) {
            String itemType = ((SortedFavorite) element).type;
            if (itemType.equals("d")) {
                channelItems.add(element);
            }
        }
        ArrayList channelIds = new ArrayList<Integer>(channelItems.size());
        for (Object element : channelItems) {
            SortedFavorite channel = (SortedFavorite) element;
            Integer channelId = channel.id;
            channelIds.add(channelId);
        }
        // toIntArray unboxes each Integer, so a null id throws here.
        this.itemIds = kotlin.collections.CollectionsKt.toIntArray(channelIds);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View itemView = holder.itemView;
        if (holder instanceof ChannelViewHolder) {
            SortedFavorite favorite = (SortedFavorite) items.get(position);
            // The favourite is wrapped in a RigaOraInTv so the channel-row getters below can be
            // used; the row shows the category where ChannelAdapter shows the current programme.
            RigaOraInTv row = new RigaOraInTv(favorite.id, favorite.name, favorite.imageUrl, favorite.category, null, 0L, 0L, null, 0, 0, "", 1);
            ChannelViewHolder channelHolder = (ChannelViewHolder) holder;
            // True only for the final row. ArrowKeyListener then consumes DOWN on that row's star
            // button, so DOWN is not passed on from there.
            boolean isLast = position >= items.size() - 1;
            ElencoAction action = new ElencoAction(activity, 1);
            View view = channelHolder.itemView;
            Button button = channelHolder.favorite;
            ImageView imageView = channelHolder.logo;
            ElencoActivity ref = channelHolder.activity;
            int[] channelIds = itemIds;
            TextView textView = channelHolder.name;
            String name = ActivityNavigator.stripLanguagePrefix(row.getCanale());
            // Favourites carry no badge, so the quality label is always hidden.
            String badge = "";
            textView.setText(ChannelNameUtils.stripSuffix(name, badge));
            TextView textView2 = channelHolder.quality;
            textView2.setText(badge);
            textView2.setVisibility(badge.length() == 0 ? View.GONE : View.VISIBLE);
            channelHolder.now.setText(ActivityNavigator.stripLanguagePrefix(row.getCategoria()));
            // INVISIBLE, so the bar keeps its space.
            channelHolder.progress.setVisibility(View.INVISIBLE);
            if (row.getLogo().length() > 0) {
                int width = ref.getResources().getDimensionPixelSize(R.dimen.logo_canale_larghezza);
                int height = ref.getResources().getDimensionPixelSize(R.dimen.logo_canale_altezza);
                Glide.with(imageView)
                        .load(row.getLogo()).placeholder(R.drawable.segnaposto_diretta).error(R.drawable.segnaposto_diretta).centerCrop()
                        .override(width, height).into(imageView);
            } else {
                RequestManager requestManager = Glide.with(imageView);
                requestManager.clear(imageView);
                imageView.setImageResource(R.drawable.segnaposto_diretta);
            }
            // Every entry here is a favourite, so the star is always filled; its click goes to
            // ActionClickListener with the ElencoAction built above.
            button.setText("\u2605");
            button.setOnClickListener(new ActionClickListener(ref, row, action, 3));
            view.setOnKeyListener(new KeyNavigationListener(1, channelHolder, ref, isLast));
            button.setOnKeyListener(new ArrowKeyListener(channelHolder, isLast));
            // channelIds is the array built in the constructor, so playback receives the channel
            // ids as they were when the adapter was created.
            view.setOnClickListener(v -> PlaybackLauncher.open(ref, row.getIdCanale(), channelIds));
        } else if (holder instanceof FavoriteCardViewHolder) {
            SortedFavorite favorite = (SortedFavorite) items.get(position);
            Title title = new Title(favorite.type, favorite.id, favorite.name, favorite.imageUrl, favorite.category, favorite.extension, favorite.rating, favorite.streamUrl);
            FavoriteCardViewHolder cardHolder = (FavoriteCardViewHolder) holder;
            View favoriteButton = cardHolder.favoriteButton;
            ImageView imageView = cardHolder.cover;
            TextView textView = cardHolder.title;
            textView.setText(ActivityNavigator.stripLanguagePrefix(favorite.name));
            // When there is no image URL, the pending Glide request is cleared and the drawable
            // set to null, so a recycled card does not keep an old cover.
            if (favorite.imageUrl.length() > 0) {
                int width = activity.getResources().getDimensionPixelSize(R.dimen.poster_larghezza);
                int height = activity.getResources().getDimensionPixelSize(R.dimen.poster_altezza);
                Glide.with(imageView).load(favorite.imageUrl).centerCrop()
                        .override(width, height).into(imageView);
            } else {
                RequestManager requestManager = Glide.with(imageView);
                requestManager.clear(imageView);
                imageView.setImageDrawable(null);
            }
            // The card layout may not contain a favourite button; when it does, the button is
            // hidden and its click listener removed.
            if (favoriteButton != null) {
                favoriteButton.setVisibility(View.GONE);
            }
            if (favoriteButton != null) {
                favoriteButton.setOnClickListener(null);
            }
            // Key navigation depends on the position and the list size, so it is bound again on
            // every bind.
            activity.bindKeyNavigation(itemView, position, items.size());
            itemView.setOnClickListener(new ListItemClickListener(activity, position, title, holder, 1));
        }
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    /** Canale → riga del canale; resto → copertina. */
    @Override
    public final int getItemViewType(int position) {
        // These values must agree with onCreateViewHolder, which treats 1 as a channel row and
        // every other value as a card.
        return ((SortedFavorite) items.get(position)).type.equals("d") ? 1 : 2;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ElencoActivity context = activity;
        // View type 1 inflates item_canale as a ChannelViewHolder; any other type inflates
        // item_copertina as a FavoriteCardViewHolder.
        if (viewType == 1) {
            View view = context.getLayoutInflater().inflate(R.layout.item_canale, parent, false);
            return new ChannelViewHolder(context, view);
        }
        View view = context.getLayoutInflater().inflate(R.layout.item_copertina, parent, false);
        return new FavoriteCardViewHolder(view);
    }

}
