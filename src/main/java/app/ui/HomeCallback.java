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
     * item must be a HomeElement, flag a Boolean and itemView a View. Each is null-checked, but
     * only item and itemView are passed on.
     */
    @Override
    public Object invoke(Object item, Object flag, Object itemView) {
        HomeActivity activity = this.activity;
        HomeElement home = (HomeElement) item;
        ((Boolean) flag).getClass();
        View view = (View) itemView;
        home.getClass();
        view.getClass();
        activity.openItem(home, view);
        return Unit.INSTANCE;
    }
}
