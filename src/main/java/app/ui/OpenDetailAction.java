/*
 * Function0 callback that calls ActivityNavigator.openDetail with the stored CercaActivity and
 * Title, passing null as the third argument. Both switch branches do the same thing, so the value
 * of kind does not change what runs.
 */
package app.ui;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import it.sylavan.app.CercaActivity;

public final class OpenDetailAction implements Function0<Object> {
    public final int kind;
    public final CercaActivity activity;
    public final Title target;

    public OpenDetailAction(CercaActivity activity, Title target, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                CercaActivity activity = this.activity;
                Title target = this.target;
                ActivityNavigator.openDetail(activity, target, null);
                // Returns Unit.INSTANCE because a Kotlin Function0 must return a value even when
                // it is called only for its side effect.
                return Unit.INSTANCE;
            }
            default: {
                CercaActivity activity = this.activity;
                Title target = this.target;
                ActivityNavigator.openDetail(activity, target, null);
                return Unit.INSTANCE;
            }
        }
    }
}
