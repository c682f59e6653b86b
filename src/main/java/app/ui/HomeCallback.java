package app.ui;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import it.sylavan.app.HomeActivity;

public final class HomeCallback implements Function3<Object, Object, Object, Object> {
    public final HomeActivity activity;

    public HomeCallback(HomeActivity activity) {
        this.activity = activity;
    }

    /**
     * p1 must be a HomeElement, p2 a Boolean and p3 a View. Each is null-checked, but only p1 and
     * p3 are passed on.
     */
    @Override
    public Object invoke(Object p1, Object p2, Object p3) {
        HomeActivity activity = this.activity;
        HomeElement home = (HomeElement) p1;
        ((Boolean) p2).getClass();
        View view = (View) p3;
        home.getClass();
        view.getClass();
        activity.openItem(home, view);
        return Unit.INSTANCE;
    }
}
