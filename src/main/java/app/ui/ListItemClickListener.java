/*
 * Handles a click on a list item in ElencoActivity. It stores the clicked position in the
 * activity's pendingPosition and then opens the detail screen for the title, passing the item's
 * view. Both modes do the same work; mode 0 additionally requires the holder to be a
 * FavoriteCardViewHolder.
 */
package app.ui;

import android.view.View;

import it.sylavan.app.ElencoActivity;
import androidx.recyclerview.widget.RecyclerView;

public final class ListItemClickListener implements View.OnClickListener {
    public final int mode;
    public final ElencoActivity activity;
    public final int position;
    public final Title title;
    public final RecyclerView.ViewHolder holder;

    public ListItemClickListener(ElencoActivity elencoActivity, int position, Title title, RecyclerView.ViewHolder itemHolder, int mode) {
        this.mode = mode;
        this.activity = elencoActivity;
        this.position = position;
        this.title = title;
        this.holder = itemHolder;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                // Throws ClassCastException if mode 0 is given a holder of any other type.
                RecyclerView.ViewHolder scheda = (FavoriteCardViewHolder) this.holder;
                ElencoActivity elencoActivity = this.activity;
                // The position is written before navigating.
                elencoActivity.pendingPosition = this.position;
                ActivityNavigator.openDetail(elencoActivity, this.title, scheda.itemView);
                return;
            }
            default: {
                ElencoActivity elencoActivity2 = this.activity;
                elencoActivity2.pendingPosition = this.position;
                ActivityNavigator.openDetail(elencoActivity2, this.title, this.holder.itemView);
                return;
            }
        }
    }
}
