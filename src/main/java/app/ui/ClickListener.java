package app.ui;

import android.app.Dialog;
import android.view.View;

import it.sylavan.app.SchedaActivity;

import u5.j_2;

/**
 * One listener class serves two uses. The constructor chosen sets mode, and mode decides how
 * target and extra are cast.
 */
public final class ClickListener implements View.OnClickListener {
    public final Object extra;
    public final int mode;
    public final int position;
    public final Object target;

    public ClickListener(int position, Navigator target, ContentViewHolder extra) {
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
                Navigator navigator = (Navigator) target;
                ContentViewHolder contentViewHolder = (ContentViewHolder) extra;
                (position < j_2.r0(navigator.items) ? contentViewHolder.down : contentViewHolder.up).requestFocus();
                return;
            default:
                SchedaActivity activity = (SchedaActivity) target;
                Dialog dialog = (Dialog) extra;
                int flags = SchedaActivity.DEFAULT_FLAGS;
                // The season is selected before the dialog is dismissed.
                activity.selectSeason(position);
                dialog.dismiss();
                return;
        }
    }
}
