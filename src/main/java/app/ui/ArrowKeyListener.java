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
        if (event.getAction() == 0) {
            // 21 is DPAD_LEFT and sends focus back to the row. 22 (RIGHT) is swallowed, so focus
            // stays on the button.
            if (keyCode != 21) {
                if (keyCode != 22) {
                    if (keyCode != 20) {
                        return false;
                    }
                    // 20 (DOWN) is swallowed only when allowDown is true.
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
