/*
 * RecyclerView holder for one program row. It finds the time and title TextViews once in the
 * constructor, so binding code does not search the view tree again.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import it.sylavan.app.R;

public final class ProgramViewHolder2 extends RecyclerView.ViewHolder {
    public final TextView time;
    public final TextView title;

    public ProgramViewHolder2(View itemView) {
        super(itemView);
        View viewCasted = itemView.findViewById(R.id.orario);
        // getClass serves as a null check: a missing view throws NullPointerException here rather
        // than during binding, and a view of another type throws ClassCastException at the cast.
        viewCasted.getClass();
        TextView time = (TextView) viewCasted;
        this.time = time;
        viewCasted = itemView.findViewById(R.id.titolo);
        viewCasted.getClass();
        TextView title = (TextView) viewCasted;
        this.title = title;
    }
}
