package app.ui

import android.content.Context
import app.iptv.provider.IptvProviderClient
import app.mapper.FieldMapper
import it.sylavan.app.HomeActivity
import it.sylavan.app.R

/**
 * Costruttore delle righe della home (`HomeActivity.compositore`): la prima fase legge dalla base
 * locale le righe veloci (continua a guardare, preferiti, consigliati) e i nomi delle categorie;
 * le righe per categoria della seconda fase le costruisce `ActivityCoroutineBlock` (caso 5) sullo stesso archivio.
 */
class HomeRowsBuilder(
    val context: Context,
    val repository: TvDatabase,
    val storage: SettingsStore
) {
    /** Prima fase: fotografia con le righe veloci e i preferiti, più i nomi delle categorie. */
    fun buildBase(): HomeBase {
        val categories = LinkedHashMap<String, String>()
        for (type in listOf("d", "f", "s")) {
            for (group in repository.getGroups(type, true)) categories[group.id] = group.name
        }
        val favorites = repository.getFavoriteKeys()
        val history = repository.getHistory(40)
        // Punto di visione per tipo e id, per mostrare "Riprendi" sulle tessere e nella hero.
        val progress = LinkedHashMap<Any, Any>()
        for (entry in history) progress[Pair(entry.title.type, entry.title.id)] = Pair(entry.position, entry.duration)

        val rows = ArrayList<HomeRiga>()
        val continueItems = history.mapNotNull { FieldMapper(9).invoke(it) as HomeElement? }.take(24)
        if (continueItems.isNotEmpty()) {
            rows.add(HomeRiga(context.getString(R.string.riga_continua), "", continueItems, true))
        }
        val favoriteItems = repository.getTvFavorites().map { f ->
            val seen = progress[Pair(f.type, f.id)] as Pair<*, *>?
            HomeElement(f.type, f.id, f.name, f.imageUrl, categories[f.category] ?: f.category, f.extension, f.rating,
                (seen?.first as Long?) ?: 0L, (seen?.second as Long?) ?: 0L, f.streamUrl)
        }
        if (favoriteItems.isNotEmpty()) {
            rows.add(HomeRiga(context.getString(R.string.riga_preferiti), "", favoriteItems, false))
        }
        val recommended = repository.getRecommendations().take(24).map { title ->
            IptvProviderClient.toHomeElement(title, categories, progress)
        }
        if (recommended.isNotEmpty()) {
            rows.add(HomeRiga(context.getString(R.string.riga_consigli), "", recommended, false))
        }
        return HomeBase(HomeFotografia(rows, favorites), categories)
    }
}

/** Prima fase del caricamento della home (in un thread di I/O). */
class HomeRowsLoader(private val activity: HomeActivity) : () -> HomeBase {
    override fun invoke(): HomeBase = activity.compositore.buildBase()
}
