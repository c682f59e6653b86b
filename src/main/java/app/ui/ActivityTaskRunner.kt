/*
 * Runs longer UI actions that do background work first and then update an activity. These are
 * resetting hidden categories, proposing new live categories and importing the catalog.
 */
package app.ui

import android.widget.Toast
import app.mapper.FieldMapper
import app.text.DeferredAction
import it.sylavan.app.ControlloActivity
import it.sylavan.app.HomeActivity
import it.sylavan.app.ImpostazioniActivity
import it.sylavan.app.R
import androidx.lifecycle.ActivityCoroutineBlock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun resetFilters(activity: ControlloActivity) {
    withContext(Dispatchers.IO) {
        // Mode 1 of the task runs off the main thread. The shared home cache is cleared and the
        // sections are reloaded only after it finishes.
        HiddenCleanupTask(activity, 1).run()
    }
    HomeActivity.cachedContent = null
    activity.loadSections(false)
    activity.restoreAllButton.requestFocus()
    Toast.makeText(activity, R.string.tutte_categorie_ripristinate, Toast.LENGTH_SHORT).show()
}

internal suspend fun offerCategoryProposal(activity: HomeActivity) {
    val proposals = withContext(Dispatchers.IO) {
        // Known categories are "type:id" strings saved in preferences. Proposals whose key is
        // already there are dropped.
        val known = activity.storage.prefs.getStringSet(activity.storage.categoryCacheKey(), emptySet()).orEmpty()
        activity.archivio.getLiveCategories(false)
            .map { CategoryProposal("d", it.id, it.name) }
            .filterNot { known.contains("${it.type}:${it.id}") }
    }
    // The dialog is skipped when there is nothing new, or when the activity is no longer resumed
    // or is finishing.
    if (proposals.isEmpty() || !activity.isResumed || activity.isFinishing) return
    activity.isSyncing = true
    val previous = activity.currentFocus
    // The preview lists at most 7 names. With 10 proposals it shows 7 lines and then a line with
    // "…".
    val preview = proposals.take(7).joinToString("\n") { FieldMapper(7)(it) as CharSequence } + if (proposals.size > 7) "\n…" else ""
    ActivityNavigator.showChoiceDialog(
        activity,
        activity.getString(R.string.proposta_categorie_titolo, proposals.size),
        activity.getString(R.string.proposta_categorie_testo, preview),
        listOf(
            ActionItem(activity.getString(R.string.proposta_mantieni), false, PlaylistReloadTask(activity, proposals, 0)),
            ActionItem(activity.getString(R.string.proposta_nascondi), true, PlaylistReloadTask(activity, proposals, 1))
        ),
        0,
        DeferredAction(activity, 3, previous)
    )
}

internal suspend fun importCatalog(activity: ImpostazioniActivity) {
    // runSync is called directly on the caller's context. Only the result handling is switched to
    // the main thread.
    val result = CatalogSyncer(activity.applicationContext).runSync()
    withContext(Dispatchers.Main) {
        // Toast with the counts or the error, clears syncStarted and reloads the list.
        ActivityCoroutineBlock(activity, result, 6).invoke(this)
    }
}
