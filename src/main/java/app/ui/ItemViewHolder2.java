package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import it.sylavan.app.R;

public final class ItemViewHolder2 extends RecyclerView.ViewHolder {
    public final TextView title;
    public final TextView subtitle;
    public final TextView status;

    /**
     * Finds the title, subtitle and status views. getClass() makes a missing view throw
     * NullPointerException in the constructor, and a view of another type throws
     * ClassCastException.
     */
    public ItemViewHolder2(View itemView) {
        super(itemView);
        View viewCasted = itemView.findViewById(R.id.titolo);
        viewCasted.getClass();
        TextView title = (TextView) viewCasted;
        this.title = title;
        viewCasted = itemView.findViewById(R.id.sottotitolo);
        viewCasted.getClass();
        TextView subtitle = (TextView) viewCasted;
        this.subtitle = subtitle;
        viewCasted = itemView.findViewById(R.id.stato);
        viewCasted.getClass();
        TextView status = (TextView) viewCasted;
        this.status = status;
    }
}
