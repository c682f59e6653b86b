/*
 * Holder that finds the title, subtitle and status TextViews once, so a binding routine can fill
 * them without searching the layout each time.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import it.sylavan.app.R;

public final class StatusViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final TextView subtitle;
    public final TextView status;

    public StatusViewHolder(View itemView) {
        super(itemView);
        View view = itemView.findViewById(R.id.titolo);
        // getClass acts as a null check. A layout missing any of the three ids fails in the
        // constructor with NullPointerException, and a view that is not a TextView fails with
        // ClassCastException.
        view.getClass();
        this.title = (TextView) view;
        view = itemView.findViewById(R.id.sottotitolo);
        view.getClass();
        this.subtitle = (TextView) view;
        view = itemView.findViewById(R.id.stato);
        view.getClass();
        this.status = (TextView) view;
    }
}
