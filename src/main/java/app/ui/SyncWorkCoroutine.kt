/*
 * Runs one catalog sync for the worker and maps its result to a WorkManager outcome.
 */
package app.ui

import androidx.work.ListenableWorker
import it.sylavan.app.SincronizzaWorker
import kotlinx.coroutines.CoroutineScope

internal class SyncWorkCoroutine(private val worker: SincronizzaWorker) {
    suspend operator fun invoke(scope: CoroutineScope): ListenableWorker.Result {
        val risultato = CatalogSyncer(worker.applicationContext).runSync()
        // Success and three known messages all count as success, so WorkManager does not run the
        // work again; any other failure returns retry, which lets WorkManager schedule another
        // attempt.
        return when {
            risultato.success -> ListenableWorker.Result.success()
            risultato.message == "senza VPN" -> ListenableWorker.Result.success()
            risultato.message == "provider non configurato" -> ListenableWorker.Result.success()
            risultato.message == "sincronizzazione gia' in corso" -> ListenableWorker.Result.success()
            else -> ListenableWorker.Result.retry()
        }
    }
}
