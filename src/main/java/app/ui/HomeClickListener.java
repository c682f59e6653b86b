package app.ui;

import android.view.View;

import it.sylavan.app.HomeActivity;

/**
 * Opens the bound home element in the activity on click. Every kind value takes the same path and
 * passes null as the second argument to openItem.
 */
public final class HomeClickListener implements View.OnClickListener {
    public final HomeActivity activity;
    public final HomeElement filter;
    public final int kind;

    public HomeClickListener(HomeActivity homeActivity, HomeElement homeElement, int kind) {
        this.kind = kind;
        this.activity = homeActivity;
        this.filter = homeElement;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                HomeActivity homeActivity = this.activity;
                HomeElement homeElement = this.filter;
                HomeSnapshot homeSnapshot = HomeActivity.cachedContent;
                homeActivity.openItem(homeElement, null);
                return;
            }

            default: {
                HomeActivity homeActivity = this.activity;
                HomeElement homeElement = this.filter;
                HomeSnapshot homeSnapshot = HomeActivity.cachedContent;
                homeActivity.openItem(homeElement, null);
                return;
            }
        }
    }
}
