/*
 * Click listener that calls HomeActivity.moveHero with -1 when kind is 0 and with 1 for any other
 * kind. Two instances with different kinds therefore give opposite steps.
 */
package app.ui;

import android.view.View;

import it.sylavan.app.HomeActivity;

public final class PageStepClickListener implements View.OnClickListener {
    public final int kind;
    public final HomeActivity activity;

    public PageStepClickListener(HomeActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Kind is fixed at construction, so each instance always passes the same step.
        switch (this.kind) {
            case 0: {
                HomeActivity activity = this.activity;
                activity.moveHero(-1);
                break;
            }
            default: {
                HomeActivity activity = this.activity;
                activity.moveHero(1);
                break;
            }
        }
    }
}
