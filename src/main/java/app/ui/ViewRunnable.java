package app.ui;

import android.view.View;

/**
 * Runnable on a view, posted with a delay; kind 0 hides the view (the loading bar after a sync),
 * kind 1 gives it the focus back (Home, after the category-proposal dialog).
 */
public final class ViewRunnable implements Runnable {
    public final View view;
    public final int kind;

    public ViewRunnable(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) view.setVisibility(View.GONE);
        else if (kind == 1) view.requestFocus();
    }
}
