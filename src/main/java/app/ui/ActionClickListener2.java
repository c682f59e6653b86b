/*
 * Click listener that runs the Function0 stored as the second element of its Pair. Both branches
 * of the switch on kind invoke it the same way, so each click runs the action whatever kind holds.
 */
package app.ui;

import android.view.View;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;

public final class ActionClickListener2 implements View.OnClickListener {
    public final int kind;
    public final Pair action;

    public ActionClickListener2(Pair action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0:
                ((Function0) this.action.getSecond()).invoke();
                break;
            default:
                ((Function0) this.action.getSecond()).invoke();
                break;
        }
    }
}
