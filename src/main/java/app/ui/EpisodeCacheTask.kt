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
    val seriesId = activity.seasonCount
    // Returns before the delete, so an empty result keeps the episodes already cached.
    if (episodes.isEmpty()) return
    val w = db.writableDatabase
    // The delete and the inserts commit together. If any insert throws, endTransaction without
    // success rolls everything back.
    w.beginTransaction()
    try {
        w.delete("episodio_meta", "tmdb_id=? AND stagione=? AND lingua=?", arrayOf(seriesId.toString(), season.toString(), lang))
        // Every row in one batch gets the same timestamp.
        val now = System.currentTimeMillis()
        for (EPISODE in episodes) {
            w.execSQL("INSERT OR REPLACE INTO episodio_meta\n                       (tmdb_id,stagione,numero,lingua,titolo,trama,immagine,aggiornato)\n                       VALUES(?,?,?,?,?,?,?,?)",
                arrayOf<Any?>(seriesId, season, EPISODE.number, lang, EPISODE.title, EPISODE.plot, EPISODE.image, now))
        }
        w.setTransactionSuccessful()
    } finally { w.endTransaction() }
}

suspend fun loadChannels(activity: OraInTvActivity, CHANNELS: ChannelProgram) {
    activity.channelGroups = withContext(Dispatchers.IO) { CHANNELS.load() }
    activity.requestCounter = 0
    // The schedule and progress tasks start only when loading returned groups.
    activity.channelGroups?.let { live -> activity.lifecycleScope.launch {
        LoadScheduleTask(activity, live, null)
        LoadProgressTask(activity)
    } }
}
