/*
 * Deferred action that, when invoked, launches a coroutine in the activity's lifecycle scope to
 * run HomeSyncCoroutineKt.syncHome over the stored entries, then returns at once without waiting
 * for it.
 */
package app.ui;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;

import it.sylavan.app.HomeActivity;

import java.util.List;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Callback that starts syncHome on the activity for the given entries.
 */
public final class PlaylistReloadTask implements Function0<Unit> {
    public final int mode;
    public final HomeActivity activity;
    public final List entries;

    public PlaylistReloadTask(final HomeActivity activity, final List entries, final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.entries = entries;
    }

    @Override
    public final Unit invoke() {
        final HomeActivity activity;
        // Mode 0 passes false as syncHome's third argument, and any other mode passes true.
        // Because the lifecycle scope owns the coroutine, it is cancelled when the activity's
        // lifecycle is destroyed.
        switch (mode) {
            default: {
                activity = this.activity;
                final List entries = this.entries;
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> HomeSyncCoroutineKt.syncHome(activity, entries, true, continuation));
            } break;
            case 0: {
                activity = this.activity;
                final List entries = this.entries;
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> HomeSyncCoroutineKt.syncHome(activity, entries, false, continuation));
            } break;
        }
        return Unit.INSTANCE;
    }
}
