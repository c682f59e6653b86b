package app.ui;

import android.view.View;

import java.util.Map;

public final class FocusScaleListener implements View.OnFocusChangeListener {
    public final RowFocusManager owner;
    public final int position;
    public final int index;

    public FocusScaleListener(RowFocusManager owner, int position, int index) {
        this.owner = owner;
        this.position = position;
        this.index = index;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Both gaining and losing focus cancel the animation and reset the scale to 1, so only
        // elevation marks focus.
        view.animate().cancel();
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setElevation(hasFocus ? 12f : 0f);
        if (hasFocus) {
            RowFocusManager nav = owner;
            Map selections = nav.rowSelections;
            int row = position;
            // Records this column as the row's selection, which GridKeyListener later moves from.
            selections.put(row, index);
            // Posts only when the row changes, so moves within one row do not post again.
            if (nav.focusedRow != row) {
                nav.focusedRow = row;
                nav.recycler.post(() -> { androidx.recyclerview.widget.RecyclerView.ViewHolder rowHolder = nav.recycler.findViewHolderForAdapterPosition(row); if (rowHolder instanceof RowViewHolder) nav.alignRowIntoView((RowViewHolder) rowHolder); });
            }
        }
    }
}
