package app.ui;

import android.content.Context;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import it.sylavan.app.SincronizzaWorker;

import java.util.concurrent.TimeUnit;

public abstract class SyncScheduler {
    public static void enqueueSyncNow(Context context) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SincronizzaWorker.class).setConstraints(SincronizzaWorker.NETWORK_CONSTRAINTS).addTag("sylavan_sync").build();
        WorkManager workManager = WorkManager.getInstance(context);
        // KEEP: while "sylavan_sync_subito" is queued or running, a new immediate request is
        // dropped.
        workManager.enqueueUniqueWork("sylavan_sync_subito", ExistingWorkPolicy.KEEP, request);
    }

    public static void schedulePeriodicSync(Context context) {
        // Runs every 6 hours when the network constraints are met. KEEP stops repeated scheduling
        // from restarting the period.
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(SincronizzaWorker.class, 6L, TimeUnit.HOURS).setConstraints(SincronizzaWorker.NETWORK_CONSTRAINTS).addTag("sylavan_sync").build();
        WorkManager workManager = WorkManager.getInstance(context);
        workManager.enqueueUniquePeriodicWork("sylavan_sync_periodico", ExistingPeriodicWorkPolicy.KEEP, request);
    }

    public static void enqueueSyncReplacing(Context context) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SincronizzaWorker.class).setConstraints(SincronizzaWorker.NETWORK_CONSTRAINTS).addTag("sylavan_sync").build();
        WorkManager workManager = WorkManager.getInstance(context);
        // Same unique name as enqueueSyncNow, but the request is queued after any existing run
        // instead of dropped. All requests share the "sylavan_sync" tag.
        workManager.enqueueUniqueWork("sylavan_sync_subito", ExistingWorkPolicy.APPEND_OR_REPLACE, request);
    }
}
