/*
 * Runs one of three actions chosen by kind on an untyped target: report an activity as fully
 * drawn, delete the selected saved login and repair the active login index, or iterate an array.
 * Kind 0 returns null, kind 1 returns Unit and any other kind returns an iterator.
 */
package app.tasks

import androidx.activity.ComponentActivity
import it.sylavan.app.CredenzialiActivity
import it.sylavan.app.HomeActivity
import app.ui.SyncScheduler
import app.ui.TvDatabase

class ActionFunction(val kind: Int, val target: Any?) : () -> Any? {
    override operator fun invoke(): Any? {
        when (kind) {
            0 -> {
                (target as ComponentActivity).reportFullyDrawn()
                return null
            }
            1 -> {
                val activity = target as CredenzialiActivity
                // This is taken before the removal, so it tells whether the deleted login was the
                // active one.
                val wasActive = activity.selectedIndex == activity.accountStore.getActiveLoginIndex()
                val store = activity.accountStore
                val rimosso = activity.selectedIndex
                val logins = store.getLogins()
                val listaAggiornata = ArrayList(logins)
                if (rimosso in listaAggiornata.indices) {
                    var activeIndex = store.getActiveLoginIndex().coerceIn(0, listaAggiornata.size - 1)
                    listaAggiornata.removeAt(rimosso)
                    // The active index keeps pointing at the same entry or its nearest neighbour.
                    // With logins A, B, C and active 2, removing 0 gives 1, and removing 2 gives
                    // min(2, 1) = 1.
                    activeIndex = when {
                        listaAggiornata.isEmpty() -> 0
                        rimosso < activeIndex -> activeIndex - 1
                        rimosso == activeIndex -> minOf(rimosso, listaAggiornata.size - 1)
                        else -> activeIndex
                    }
                    store.prefs.edit().putInt("login_attivo", activeIndex).apply()
                    store.saveLogins(listaAggiornata)
                }
                // Deleting the active login drops its cached data and resets the last sync time to
                // 0.
                if (wasActive) {
                    TvDatabase.getInstance(activity).clearData(true)
                    HomeActivity.cachedContent = null
                    activity.accountStore.prefs.edit().putLong("ultima_sync", 0).apply()
                    if (listaAggiornata.isNotEmpty()) {
                        SyncScheduler.enqueueSyncReplacing(activity)
                    }
                }
                activity.selectedIndex = if (listaAggiornata.isEmpty()) -1
                    else activity.accountStore.getActiveLoginIndex().coerceIn(0, listaAggiornata.size - 1)
                activity.showAccount(activity.selectedIndex)
            }
            else -> return (target as Array<*>).iterator()
        }
        return Unit
    }
}
