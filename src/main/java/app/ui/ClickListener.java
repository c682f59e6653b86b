/*
 * Shares one click handler between two uses, picked by the constructor. Mode 0 moves focus within
 * a content row between its up and down buttons. Mode 1 applies a season choice on a
 * SchedaActivity and then closes the dialog that offered it.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import it.sylavan.app.SchedaActivity;

import kotlin.collections.CollectionsKt;

public final class ClickListener implements View.OnClickListener {
    public final Object extra;
    public final int mode;
    public final int position;
    public final Object target;

    public ClickListener(int position, MultiTypeAdapter target, ContentViewHolder extra) {
        this.mode = 0;
        this.position = position;
        this.target = target;
        this.extra = extra;
    }

    public ClickListener(SchedaActivity target, int position, Dialog extra) {
        this.mode = 1;
        this.target = target;
        this.position = position;
        this.extra = extra;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int mode = this.mode;
        Object extra = this.extra;
        int position = this.position;
        Object target = this.target;
        switch (mode) {
            case 0:
                MultiTypeAdapter adapter = (MultiTypeAdapter) target;
                // Every row before the last index sends focus to its down button, and the last row
                // sends it to up. With 5 items, position 3 focuses down and position 4 focuses up.
                ContentViewHolder contentViewHolder = (ContentViewHolder) extra;
                (position < CollectionsKt.getLastIndex(adapter.getItems()) ? contentViewHolder.down : contentViewHolder.up).requestFocus();
                return;
            default:
                SchedaActivity activity = (SchedaActivity) target;
                Dialog dialog = (Dialog) extra;
                // The season is applied first, and only then is the dialog dismissed.
                activity.selectSeason(position);
                dialog.dismiss();
                return;
        }
    }
}
