package app.ui

import androidx.lifecycle.lifecycleScope
import it.sylavan.app.RiordinaPreferitiActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RiordinaPreferitiCoroutine(
    private val activity: RiordinaPreferitiActivity,
    private val favorites: SortedFavorite,
    private val index: Int,
) {
    suspend fun run() {
        // The order is computed on Dispatchers.Default. The list refresh then runs in the
        // activity's lifecycleScope, so it is cancelled with the activity.
        val indiceDaUsare = withContext(Dispatchers.Default) {
            loadFavoriteOrder(activity, favorites, index)
        }
        val initialIndex = RiordinaPreferitiActivity.INITIAL_INDEX
        activity.lifecycleScope.launch {
            refreshFavoriteList(activity, indiceDaUsare)
        }
    }
}
