package app.ui;

import android.view.View;
import android.widget.TextView;

import it.sylavan.app.R;

/**
 * Riga della lista: tiene i riferimenti alle tre caselle di testo
 * (titolo, sottotitolo, riga di stato).
 */
public final class ItemViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView statusView;

    /**
     * Views are looked up once here. The row layout must hold titolo, sottotitolo and stato as
     * TextViews, or the casts fail.
     */
    public ItemViewHolder(View view) {
      super(view);
      this.titleView = view.findViewById(R.id.titolo);
      this.subtitleView = view.findViewById(R.id.sottotitolo);
      this.statusView = view.findViewById(R.id.stato);
    }
  }
