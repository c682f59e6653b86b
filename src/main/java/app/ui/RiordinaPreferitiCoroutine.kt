package app.ui

import androidx.lifecycle.lifecycleScope
import it.sylavan.app.RiordinaPreferitiActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RiordinaPreferitiCoroutine(
    private val activity: RiordinaPreferitiActivity,
    private val favorite: SortedFavorite,
    private val step: Int,
) {
    suspend fun run() {
        // The order is computed on Dispatchers.Default. The list refresh then runs in the
        // activity's lifecycleScope, so it is cancelled with the activity.
        val indiceDaUsare = withContext(Dispatchers.Default) {
            loadFavoriteOrder(activity, favorite, step)
        }
        activity.lifecycleScope.launch {
            FavoritesLoadJob(activity, indiceDaUsare).run()
        }
    }
}

/**
 * Moves the favourite one place (step -1 up, +1 down) in the saved order and returns its new
 * position in the list; at the first or last place it stays where it is.
 */
internal fun loadFavoriteOrder(activity: RiordinaPreferitiActivity, favorite: SortedFavorite, step: Int): Int {
    val favorites = activity.archivio.getTvFavorites()
    val from = favorites.indexOfFirst { it.type == favorite.type && it.id == favorite.id }
    if (from < 0) return 0
    val to = from + step
    if (to !in favorites.indices) return from
    val moved = favorites.removeAt(from)
    favorites.add(to, moved)
    val db = activity.archivio.writableDatabase
    db.beginTransaction()
    try {
        favorites.forEachIndexed { ordine, f ->
            db.execSQL("UPDATE preferito SET ordine = ? WHERE tipo = ? AND id = ?", arrayOf<Any>(ordine, f.type, f.id))
        }
        db.setTransactionSuccessful()
    } finally {
        db.endTransaction()
    }
    return to
}
