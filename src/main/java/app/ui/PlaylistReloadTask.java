package app.ui;

import androidx.lifecycle.q0_2;

import app.core.Unit;
import app.coroutines.BuildersKt;
import app.functions.Callback;

import it.sylavan.app.HomeActivity;

import java.util.List;

/**
 * Callback that starts a HomeSyncCoroutine on the activity for the given entries.
 */
public final class PlaylistReloadTask implements Callback {
    public final int mode;
    public final HomeActivity activity;
    public final List entries;

    public PlaylistReloadTask(final HomeActivity activity, final List entries, final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.entries = entries;
    }

    @Override
    public final Object invoke() {
        final HomeActivity activity;
        // Mode 0 passes false as the coroutine's last argument, and every other mode passes true.
        switch (mode) {
            default: {
                activity = this.activity;
                final List entries = this.entries;
                final HomeSnapshot companion = HomeActivity.cachedContent;
                BuildersKt.launch(q0_2.a(activity), null, new HomeSyncCoroutine(activity, entries, null, true), 3);
            } break;
            case 0: {
                activity = this.activity;
                final List entries = this.entries;
                final HomeSnapshot companion2 = HomeActivity.cachedContent;
                BuildersKt.launch(q0_2.a(activity), null, new HomeSyncCoroutine(activity, entries, null, false), 3);
            } break;
        }
        return Unit.INSTANCE;
    }
}
