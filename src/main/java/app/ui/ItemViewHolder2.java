package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import it.sylavan.app.R;

import java.util.Objects;

public final class ItemViewHolder2 extends RecyclerView.ViewHolder {
    public final TextView title;
    public final TextView subtitle;
    public final TextView status;

    /**
     * Finds the title, subtitle and status views. requireNonNull makes a missing view throw
     * NullPointerException in the constructor, and a view of another type throws
     * ClassCastException.
     */
    public ItemViewHolder2(View itemView) {
        super(itemView);
        this.title = Objects.requireNonNull(itemView.findViewById(R.id.titolo));
        this.subtitle = Objects.requireNonNull(itemView.findViewById(R.id.sottotitolo));
        this.status = Objects.requireNonNull(itemView.findViewById(R.id.stato));
    }
}
