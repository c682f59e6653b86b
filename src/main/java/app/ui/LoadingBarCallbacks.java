package app.ui;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import it.sylavan.app.R;
import it.sylavan.app.RiproduzioneActivity;

/** Adds the shared loading bar to every started activity except the player. */
public final class LoadingBarCallbacks implements Application.ActivityLifecycleCallbacks {
    @Override
    public final void onActivityCreated(android.app.Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityDestroyed(android.app.Activity activity) {
    }

    @Override
    public final void onActivityPaused(android.app.Activity activity) {
    }

    @Override
    public final void onActivityResumed(android.app.Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(
            android.app.Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityStarted(android.app.Activity activity) {
        // The player screen never gets the bar.
        if (activity instanceof RiproduzioneActivity) return;
        // The updates are observed with the activity as LifecycleOwner, so other activities are
        // skipped.
        if (activity instanceof LifecycleOwner) {
            ViewGroup viewGroup = activity.findViewById(
                    android.R.id.content);
            if (viewGroup != null) {
                // This runs on every start. The tag check keeps a single bar per content view
                // across stop and start.
                if (viewGroup.findViewWithTag("barra_caricamento") == null) {
                    View bar = LayoutInflater.from(activity).inflate(
                            R.layout.barra_caricamento, viewGroup, false);
                    bar.setTag("barra_caricamento");
                    // The bar starts hidden.
                    bar.setVisibility(View.GONE);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Pins the bar to the bottom edge.
                    layoutParams.gravity = Gravity.BOTTOM;
                    viewGroup.addView(bar, layoutParams);
                    TextView textView = bar.findViewById(
                            R.id.caricamento_testo);
                    ProgressBar progressBar = bar.findViewById(
                            R.id.caricamento_barra);
                    Handler handler = new Handler(android.os.Looper.getMainLooper());
                    ViewRunnable viewRunnable = new ViewRunnable(bar, 0);
                    // The observer is registered with this activity as its owner, one per inserted
                    // bar.
                    ProgressHub.updates.observe(
                            (LifecycleOwner) activity,
                            new ObserverAdapter(new LoadingStateUpdater(
                                handler, viewRunnable, textView, activity, progressBar, bar), 0));
                }
            }
        }
    }

    @Override
    public final void onActivityStopped(android.app.Activity activity) {
    }
}
