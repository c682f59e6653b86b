/*
 * One adapter for two lists of item_voce rows, chosen by kind. Kind 0 reads MenuEntry items from
 * LinguaActivity.getLanguages; any other kind reads MenuEntry2 items from
 * PlayerOptionsController.options. Each callback switches on kind and casts source to match, so a
 * source of the other type fails with ClassCastException. The count and the items are read from
 * the source on every call, so the adapter keeps no copy of the list.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.sylavan.app.LinguaActivity;
import it.sylavan.app.R;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Objects;

public final class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final int kind;
    public final Object source;

    /**
     * kind 0: lingue di LinguaActivity; altrimenti le opzioni di PlayerController.
     */
    public ListAdapter(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (kind) {
            case 0:
                // Kind 0 inflates with the activity's own inflater; the other kind uses the
                // parent's context.
                return new TitleViewHolder(Objects.requireNonNull(((LinguaActivity) source).getLayoutInflater().inflate(R.layout.item_voce, parent, false)));
            default:
                View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voce, parent, false);
                return new ItemViewHolder2(Objects.requireNonNull(inflate));
        }
    }

    @Override
    public final int getItemCount() {
        switch (kind) {
            case 0:
                return ((List) ((LinguaActivity) source).getLanguages()).size();
            default:
                return ((List) ((PlayerOptionsController) source).options).size();
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        switch (kind) {
            case 0:
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                View view = titleViewHolder.itemView;
                LinguaActivity linguaActivity = (LinguaActivity) source;
                MenuEntry menuEntry = (MenuEntry) ((List) linguaActivity.getLanguages()).get(i);
                titleViewHolder.title.setText(menuEntry.name);
                // These entries never show a subtitle.
                titleViewHolder.subtitle.setVisibility(View.GONE);
                // Only the active language shows the in-use text; the others get an empty string,
                // so a recycled row loses an old label.
                titleViewHolder.status.setText(menuEntry.active ? linguaActivity.getString(R.string.lingua_in_uso) : "");
                // The key listener receives this row's position and the activity.
                view.setOnKeyListener(new KeyNavigationListener4(i, linguaActivity));
                view.setOnClickListener(new ClickDispatcher((Object) menuEntry, 4, linguaActivity));
                break;
            default:
                ItemViewHolder2 itemViewHolder2 = (ItemViewHolder2) holder;
                MenuEntry2 menuEntry2 = (MenuEntry2) ((List) ((PlayerOptionsController) source).options).get(i);
                itemViewHolder2.title.setText(menuEntry2.title);
                itemViewHolder2.subtitle.setVisibility(View.GONE);
                itemViewHolder2.status.setText(menuEntry2.state);
                // The lambda captures this row's menuEntry2, so each click runs the action of its
                // own entry.
                itemViewHolder2.itemView.setOnClickListener(v -> menuEntry2.action.invoke());
                break;
        }
    }

}
