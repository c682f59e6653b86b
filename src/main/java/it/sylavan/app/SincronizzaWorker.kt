/*
 * Background sync worker for WorkManager: doWork switches to the IO dispatcher and runs a
 * SyncWorkCoroutine built for this worker, returning its Result.
 */
package it.sylavan.app

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.NetworkType
import androidx.work.WorkerParameters
import app.ui.SyncScheduler
import app.ui.SyncWorkCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SincronizzaWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {
    
    companion object {
        /**
         * Shared constraint requiring a connected network of any type, used when scheduling this
         * work.
         */
        @JvmField
        val NETWORK_CONSTRAINTS = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        /** Runs the sync again as soon as possible, queued after a run still in progress. */
        @JvmStatic
        fun startNow(context: Context) = SyncScheduler.enqueueSyncReplacing(context)
    }

    override suspend fun doWork(): Result =
        withContext(Dispatchers.IO) { SyncWorkCoroutine(this@SincronizzaWorker)(this) }
}
