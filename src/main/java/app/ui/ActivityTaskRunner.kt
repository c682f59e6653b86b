package app.ui

import android.view.View
import android.widget.Toast
import app.mapper.FieldMapper
import app.text.DeferredAction
import it.sylavan.app.ControlloActivity
import it.sylavan.app.HomeActivity
import it.sylavan.app.ImpostazioniActivity
import it.sylavan.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun resetFilters(activity: ControlloActivity) {
    withContext(Dispatchers.IO) {
        ControlloActivity.clearFlags()
    }
    HomeActivity.cachedContent = null
    activity.loadSections(false)
    activity.restoreAllButton.requestFocus()
    Toast.makeText(activity, R.string.tutte_categorie_ripristinate, Toast.LENGTH_SHORT).show()
}

internal suspend fun offerCategoryProposal(activity: HomeActivity) {
    val proposals = withContext(Dispatchers.IO) {
        DataPlsReader.getGroups(activity, ControlloActivity.noFlags, "tv")
            .filterIsInstance<MenuItem.Provider>()
            .map { it.value }
            .filterNot { ControlloActivity.noFlags.contains(it.lowercase()) }
    }
    if (proposals.isEmpty() || !activity.isResumed || activity.isFinishing) return
    activity.isSyncing = true
    val previous = activity.currentFocus
    val preview = proposals.take(7).joinToString("\n", transform = FieldMapper(7)) + if (proposals.size > 7) "\n…" else ""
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
    val result = CatalogSyncer(activity.applicationContext).runSync()
    withContext(Dispatchers.Main) {
        activity.backupProgress.visibility = View.GONE
        activity.importButton.isEnabled = true
        activity.backupCard.isFocusable = true
        activity.importButton.text = activity.getString(R.string.aggiorna_playlist)
        if (result.isSuccess) {
            Toast.makeText(activity, R.string.backup_importato, Toast.LENGTH_SHORT).show()
            activity.refresh()
        } else {
            Toast.makeText(activity, activity.getString(R.string.backup_non_riuscito, result.getMessage().orEmpty()), Toast.LENGTH_LONG).show()
            activity.importButton.requestFocus()
        }
    }
}
