/*
 * Loads content off the main thread and then fills the screen of a ControlloActivity or an
 * ElencoActivity. Each loader does its I/O inside withContext(Dispatchers.IO) and then, back on
 * the calling context, sets the counts, the empty state, the adapter and the focus. The Elenco
 * path picks one data source from the activity's level string and follows the same pattern in
 * every branch.
 */
package app.ui

import it.sylavan.app.ControlloActivity
import it.sylavan.app.ElencoActivity
import it.sylavan.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadControlloContent(activity: ControlloActivity, focusFirst: Boolean) {
    val loaded = withContext(Dispatchers.IO) {
        // The current section's hidden categories and the hidden count per section.
        @Suppress("UNCHECKED_CAST")
        HiddenCleanupTask(activity, 0).run() as Pair<List<MediaGroup>, Map<String, Int>>
    }
    val hidden = loaded.first
    val hiddenCounts = loaded.second
    // A section with no entry in hiddenCounts shows 0. For example, the map {"d"=3} labels the
    // live button 3 and the film and series buttons 0.
    activity.liveButton.text = activity.getString(R.string.diretta_con_conteggio, hiddenCounts["d"] ?: 0)
    activity.filmButton.text = activity.getString(R.string.film_con_conteggio, hiddenCounts["f"] ?: 0)
    activity.seriesButton.text = activity.getString(R.string.serie_con_conteggio, hiddenCounts["s"] ?: 0)
    // A copy of the list goes to the adapter, so the adapter holds its own ArrayList rather than
    // the loaded list.
    activity.elenco.adapter = MultiTypeAdapter(activity, ArrayList<Any>(hidden), 1)
    // The runnable is posted to the list view, so it runs after the new adapter has been set. It
    // is not posted when the list is empty.
    if (focusFirst && hidden.isNotEmpty()) activity.elenco.post(ControlloRunnable(activity, 0, 0))
}

internal suspend fun loadElencoContent(activity: ElencoActivity, focusFirst: Boolean) {
    when {
        activity.level == "preferiti" -> {
            val favorites = withContext(Dispatchers.IO) { ElencoDataCoroutine(activity, 1).load() as List<SortedFavorite> }
            // Keys take the form "type:id". For example, type "d" and id 42 give "d:42".
            activity.favoriteKeys = favorites.map { "${it.type}:${it.id}" }.toSet()
            // The first number counts live ("d") favorites and the second counts the rest. With 5
            // favorites of which 2 are "d", the text gets 2 and 3.
            activity.statusView.text = activity.getString(R.string.conteggio_preferiti, favorites.count { it.type == "d" }, favorites.size - favorites.count { it.type == "d" })
            activity.updateState(favorites.isEmpty(), activity.getString(R.string.preferiti_spiega))
            activity.recyclerView.adapter = FavoritesAdapter(activity, favorites)
            activity.restoreFocus(favorites.size)
        }
        activity.level == "recenti" -> {
            val recents = withContext(Dispatchers.IO) { ElencoDataCoroutine(activity, 2).load() as List<Title> }
            activity.statusView.text = activity.getString(R.string.conteggio_cronologia, recents.size)
            activity.updateState(recents.isEmpty(), activity.getString(R.string.cronologia_spiega))
            activity.recyclerView.adapter = PosterAdapter(activity, recents, true)
            activity.restoreFocus(recents.size)
        }
        activity.level == "film" || activity.level == "serie" -> {
            val result = withContext(Dispatchers.IO) {
                // The loader returns the titles together with the set of favorite keys for this
                // view.
                val titles = ElencoDataCoroutine(activity, 0).load() as Pair<List<Title>, Set<String>>
                Pair(titles.first, titles.second)
            }
            val titles = result.first
            activity.favoriteKeys = result.second
            activity.statusView.text = activity.resources.getQuantityString(R.plurals.conteggio_titoli, titles.size, titles.size)
            activity.updateState(titles.isEmpty(), activity.getString(R.string.nessun_titolo_categoria))
            activity.recyclerView.adapter = PosterAdapter(activity, titles, false)
            activity.restoreFocus(titles.size)
        }
        else -> {
            // Any other level, including an unrecognised one, falls through to the category list.
            val groups = withContext(Dispatchers.IO) { ArchiveLoadCoroutine(activity, false, 1).load() as List<MediaGroup> }
            activity.statusView.text = activity.resources.getQuantityString(R.plurals.conteggio_categorie, groups.size, groups.size)
            activity.updateState(groups.isEmpty(), activity.getString(R.string.nessuna_categoria))
            activity.recyclerView.adapter = MultiTypeAdapter(activity, groups)
            activity.restoreFocus(groups.size)
        }
    }
}
