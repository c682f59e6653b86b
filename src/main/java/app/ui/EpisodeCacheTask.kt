/*
 * Caches episode metadata per series, season and language in the archive database, and reads it
 * back keyed by episode number. It also loads the live channel guide for OraInTvActivity. Each
 * cache write swaps a whole season-and-language slice inside one transaction. Channel loading
 * fetches off the main thread, then starts its follow-up tasks in order.
 */
package app.ui

import androidx.lifecycle.lifecycleScope
import it.sylavan.app.OraInTvActivity
import it.sylavan.app.SchedaActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Copia le meta episodio ricevute in `episodio_meta` dell'archivio, sostituendo quelle della stessa stagione e lingua.
suspend fun cacheEpisodes(activity: SchedaActivity, season: Int, lang: String, episodes: ArrayList<MetaEpisode>) {
    val db = activity.archivio
    val seriesId = activity.tmdbId
    // An empty list returns before the delete, so cached rows survive a fetch that came back
    // empty.
    if (episodes.isEmpty()) return
    val writable = db.writableDatabase
    writable.beginTransaction()
    // If any insert throws, setTransactionSuccessful is skipped and endTransaction rolls back the
    // delete as well, leaving the old slice intact.
    try {
        writable.delete("episodio_meta", "tmdb_id=? AND stagione=? AND lingua=?", arrayOf(seriesId.toString(), season.toString(), lang))
        val now = System.currentTimeMillis()
        for (episode in episodes) {
            writable.execSQL("INSERT OR REPLACE INTO episodio_meta\n                       (tmdb_id,stagione,numero,lingua,titolo,trama,immagine,aggiornato)\n                       VALUES(?,?,?,?,?,?,?,?)",
                arrayOf<Any?>(seriesId, season, episode.number, lang, episode.title, episode.plot, episode.image, now))
        }
        writable.setTransactionSuccessful()
    } finally { writable.endTransaction() }
}

// Legge le meta episodio in cache per la serie TMDB della scheda, la stagione e la lingua, per numero.
fun loadEpisodeMetadata(activity: SchedaActivity, season: Int, lang: String): Map<Int, MetaEpisode> {
    val seriesId = activity.tmdbId
    // A non-positive series id yields an empty map without querying.
    if (seriesId <= 0) return emptyMap()
    return activity.archivio.readableDatabase.rawQuery(
        "SELECT numero,titolo,trama,immagine FROM episodio_meta WHERE tmdb_id=? AND stagione=? AND lingua=?",
        arrayOf(seriesId.toString(), season.toString(), lang)
    ).use { c ->
        buildMap {
            // Null columns become empty strings, and a repeated episode number keeps the last row
            // read.
            while (c.moveToNext()) put(c.getInt(0), MetaEpisode(c.getInt(0), c.getString(1) ?: "", c.getString(2) ?: "", c.getString(3) ?: ""))
        }
    }
}

suspend fun loadChannels(activity: OraInTvActivity, loader: ChannelProgram) {
    activity.guida = withContext(Dispatchers.IO) { loader.load() }
    activity.giornoPalinsesto = 0
    // Follow-up work runs only when the loader returned a guide, and LoadProgressTask starts after
    // the LoadScheduleTask invocation returns.
    activity.guida?.let { live -> activity.lifecycleScope.launch {
        LoadScheduleTask(activity, live, null)(this)
        LoadProgressTask(activity)()
    } }
}
