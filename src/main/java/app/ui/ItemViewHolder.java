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
      View titleField = view.findViewById(R.id.titolo);
      this.titleView = (TextView) titleField;
      View subtitleField = view.findViewById(R.id.sottotitolo);
      this.subtitleView = (TextView) subtitleField;
      View statusField = view.findViewById(R.id.stato);
      this.statusView = (TextView) statusField;
    }
  }
