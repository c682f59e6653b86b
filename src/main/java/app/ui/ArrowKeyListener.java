package app.ui;

import android.view.KeyEvent;
import android.view.View;

public final class ArrowKeyListener implements View.OnKeyListener {
    public final ChannelViewHolder holder;
    public final boolean allowDown;

    public ArrowKeyListener(ChannelViewHolder holder, boolean allowDown) {
        this.holder = holder;
        this.allowDown = allowDown;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down is handled; key-up passes through.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // LEFT sends focus back to the row. RIGHT is swallowed, so focus stays on the button.
            if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
                if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
                        return false;
                    }
                    // DOWN is swallowed only when allowDown is true.
                    return allowDown;
                }
                return true;
            }
            holder.itemView.requestFocus();
            return true;
        }
        return false;
    }
}
