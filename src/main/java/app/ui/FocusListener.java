/*
 * Serves two focus targets, chosen by kind. Kind 0 casts target to SidebarController and, on every
 * focus change, gained or lost, cancels its pending expandTask and posts it again 40 ms later, so
 * a quick run of focus moves runs it only once. Any other kind casts target to
 * RiproduzioneActivity and, when the view loses focus during a seek, commits that seek.
 */
package app.ui;

import android.os.Handler;
import android.view.View;

import it.sylavan.app.RiproduzioneActivity;

public final class FocusListener implements View.OnFocusChangeListener {
    public final int kind;
    public final Object target;


    public FocusListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        Object target = this.target;
        switch (kind) {
            case 0:
                SidebarController sidebarController = (SidebarController) target;
                Handler handler = sidebarController.handler;
                Runnable task = sidebarController.expandTask;
                handler.removeCallbacks(task);
                handler.postDelayed(task, 40L);
                break;
            default:
                RiproduzioneActivity playerActivity = (RiproduzioneActivity) target;
                if (hasFocus) {
                    int hidingDelayMs = RiproduzioneActivity.hidingDelayMs;
                } else {
                    // The "controls" are the position still pending on the bar: it is applied.
                    if (playerActivity.isSeeking()) {
                        playerActivity.commitSeek();
                    }
                }
                break;
        }
    }
}
