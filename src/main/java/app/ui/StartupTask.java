/*
 * Runs one of two startup jobs, chosen by constructor argument order. With (app, id), it fetches
 * the settings store, waits until 5000 ms have passed since the elapsedRealtime stamp in id, and
 * then schedules periodic sync. Any exception is only logged. With (id, activity), it starts
 * playback only if id still equals the activity's generazione.
 */
package app.ui;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.SystemClock;
import android.util.Log;

import it.sylavan.app.App;
import it.sylavan.app.OraInTvActivity;

import androidx.media3.exoplayer.ExoPlayer;

public final class StartupTask implements Runnable {
    public final long directId;
    public final ContextWrapper directTarget;
    public final int mode;

    public StartupTask(long directId, OraInTvActivity directTarget) {
        this.mode = 1;
        this.directId = directId;
        this.directTarget = directTarget;
    }

    public StartupTask(App directTarget, long directId) {
        this.mode = 0;
        this.directTarget = directTarget;
        this.directId = directId;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int mode = this.mode;
        ContextWrapper contextWrapper = this.directTarget;
        long id = this.directId;
        switch (mode) {
            case 0:
                App app = (App) contextWrapper;
                try {
                    Context applicationContext = app.getApplicationContext();
                    applicationContext.getClass();
                    // The SettingsStore instance is fetched before the wait, and the returned
                    // value is not kept.
                    SettingsStore.getInstance(applicationContext);
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    int startupDelay = 5000;
                    // If id was stamped 1200 ms ago, remaining is 3800 and the thread sleeps that
                    // long. Once 5000 ms or more have passed, remaining is zero or negative and
                    // there is no wait.
                    long remaining = startupDelay - (elapsedRealtime - id);
                    if (remaining > 0) {
                        // Thread.sleep blocks whichever thread runs this task for the whole
                        // remaining time.
                        Thread.sleep(remaining);
                    }
                    Context applicationContext2 = app.getApplicationContext();
                    applicationContext2.getClass();
                    SyncScheduler.schedulePeriodicSync(applicationContext2);
                    return;
                } catch (Exception e) {
                    Log.w("SylaVan/avvio", "Registrazione aggiornamento rinviata", e);
                    return;
                }
            default:
                OraInTvActivity activity = (OraInTvActivity) contextWrapper;
                // A task whose generation no longer matches does nothing, so only the latest
                // request starts the player.
                if (id == activity.getGenerazione()) {
                    ExoPlayer player = activity.getPlayer();
                    if (player != null) {
                        player.prepare();
                        player.setPlayWhenReady(true);
                    }
                }
                return;
        }
    }
}
