/*
 * Click listener that moves a favourite in RiordinaPreferitiActivity. It launches a coroutine in
 * the activity's lifecycle scope, which cancels the coroutine when the activity is destroyed. The
 * coroutine runs RiordinaPreferitiCoroutine with step -1 for action 0 and +1 for any other action;
 * the move itself happens there.
 */
package app.ui;

import android.view.View;

import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import it.sylavan.app.RiordinaPreferitiActivity;

public final class MoveFavouriteListener implements View.OnClickListener {
    public final int action;
    public final RiordinaPreferitiActivity activity;
    public final SortedFavorite favorite;

    public MoveFavouriteListener(RiordinaPreferitiActivity activity, SortedFavorite favorite, int action) {
        this.action = action;
        this.activity = activity;
        this.favorite = favorite;
    }

    @Override
    public final void onClick(View view) {
        int direction = action;
        SortedFavorite target = favorite;
        RiordinaPreferitiActivity context = activity;
        // Azione 0 sposta il preferito di una posizione indietro, le altre in avanti.
        if (direction != 0) {
            // Each click launches its own coroutine with default start, so it is scheduled at once
            // and does not wait for moves launched by earlier clicks.
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(context), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new RiordinaPreferitiCoroutine(context, target, 1).run(continuation));
        } else {
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(context), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new RiordinaPreferitiCoroutine(context, target, -1).run(continuation));
        }
    }
}
