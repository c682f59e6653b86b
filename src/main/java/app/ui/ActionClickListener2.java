package app.ui;

import android.view.View;

import app.functions.Callback;
import app.util.ActionHolder;

/**
 * Both kinds do the same thing: they invoke the held callback, which must be a Callback or the
 * cast throws.
 */
public final class ActionClickListener2 implements View.OnClickListener {
    public final int kind;
    public final ActionHolder action;

    public ActionClickListener2(ActionHolder action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0:
                ((Callback) this.action.callback).invoke();
                break;
            default:
                ((Callback) this.action.callback).invoke();
                break;
        }
    }
}
