package app.ui;

import android.view.View;
import android.widget.TextView;

import it.sylavan.app.R;

/**
 * Keeps the time and title views of one program row, looked up once.
 */
public final class ProgramViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final TextView time;
    public final TextView title;

    public ProgramViewHolder(View view) {
        super(view);
        time = view.findViewById(R.id.orario);
        title = view.findViewById(R.id.titolo);
    }
}
