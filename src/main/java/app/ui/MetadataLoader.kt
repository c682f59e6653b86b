/*
 * MetadataLoader picks one of five jobs by mode and runs it against the content that a
 * SchedaActivity currently holds. It can find the latest watch position in the local cronologia
 * table, fetch VOD or series info through the xtream client, or stamp stored history rows with
 * container, season and episode. Any other mode looks up TMDB details. Each job reads its inputs
 * from the activity when it runs, and the TMDB paths turn request failures into an empty
 * ContentDetails instead of throwing.
 */
package app.ui

import android.util.Log
import it.sylavan.app.SchedaActivity
import org.json.JSONObject

class MetadataLoader(
    private val mode: Int,
    private val activity: SchedaActivity
) {
    /**
     * The result type depends on mode, so callers must cast it: mode 2 yields Unit, mode 0 may
     * yield null, and every unlisted mode, negative ones included, falls through to the TMDB
     * lookup.
     */
    suspend fun load(): Any? = when (mode) {
        0 -> loadWatchState()
        1 -> loadVodInfo()
        2 -> updateHistory()
        3 -> loadSeriesInfo()
        else -> loadDetails()
    }

    private fun loadWatchState(): WatchState? {
        val db = activity.archivio
        val episodes = activity.episodes
        val allEpisodeIds = episodes.map { it.id }

        if (allEpisodeIds.isEmpty()) return null

        val distinctIds = allEpisodeIds.distinct()
        // Seeds the search with the per-id state having the largest until; ids with no state are
        // skipped, and the chunked history query below may still replace this value.
        var mostRecentState: WatchState? = distinctIds.asSequence()
            .mapNotNull { db.watchState(it) }
            .maxByOrNull { it.until }

        // Query the history in chunks of 800 ids, one bound parameter per id
        for (chunk in distinctIds.chunked(800)) {
            val placeholders = chunk.joinToString(",") { "?" }
            // The leading "s" binds to tipo=?, followed by one argument per id, so a chunk of 800
            // ids binds 801 parameters.
            val args = arrayOf("s") + chunk.map { it.toString() }

            // LIMIT 1 keeps only the newest row of each chunk, so 2000 ids cost three queries and
            // give at most three candidates.
            val sql = "SELECT id,posizione,durata,al FROM cronologia\n                   WHERE tipo=? AND id IN (" + placeholders + ")\n                   ORDER BY al DESC LIMIT 1"

            db.readableDatabase.rawQuery(sql, args).use { cursor ->
                if (cursor.moveToFirst()) {
                    val currentChunkState = WatchState(
                        cursor.getInt(0),
                        cursor.getLong(1),
                        cursor.getLong(2),
                        cursor.getLong(3)
                    )

                    // Keep whichever state is the most recent so far
                    val latest = mostRecentState
                    // The comparison is strict, so on equal until values the earlier candidate,
                    // possibly the seeded one, is kept.
                    if (latest == null || currentChunkState.until > latest.until) {
                        mostRecentState = currentChunkState
                    }
                }
            }
        }

        return mostRecentState
    }


    private fun loadVodInfo(): MovieDetails {
        val client = activity.xtream
        return client.fetchJson(
            client.buildApiUrl("get_vod_info") + "&vod_id=${activity.contentId}",
            VodInfoParser(client, 0)) as MovieDetails
    }

    private fun updateHistory() {
        val db = activity.archivio
        val containerId = activity.contentId
        val episodes = activity.episodes
        // A non-positive container id or an empty episode list returns without opening the
        // database.
        if (containerId <= 0 || episodes.isEmpty()) return

        db.writableDatabase.apply {
            // All updates share one transaction: if any execSQL throws, setTransactionSuccessful
            // is skipped and endTransaction rolls every row back.
            beginTransaction()
            try {
                episodes.forEach { e ->
                    execSQL(
                        "UPDATE cronologia SET contenitore=?, stagione=?, episodio=?\n                       WHERE tipo=? AND id=?",
                        arrayOf<Any?>(containerId, e.season, e.number, "s", e.id))
                }
                setTransactionSuccessful()
            } finally {
                endTransaction()
            }
        }
    }

    private fun loadSeriesInfo(): SeriesDetails {
        val client = activity.xtream
        return client.fetchJson(
            client.buildApiUrl("get_series_info") + "&series_id=${activity.contentId}",
            VodInfoParser(client, 1)) as SeriesDetails
    }

    private fun loadDetails(): ContentDetails {
        val tmdbId = activity.tmdbId
        // Series with a known TMDB id are fetched directly with that id as the path id instead of
        // searched by title.
        if (activity.contentType == "s" && tmdbId > 0) {
            // Fails early when the store is not initialised yet
            activity.deposito
            // This reads tv/{id} directly, so no title search happens and the first-search-result
            // ambiguity does not arise.
            return loadSeriesExact(tmdbId)
        }
        // Fails early when the store is not initialised yet
        activity.deposito
        val filmTitle = activity.title;
        // Only "f" searches movies; every other type searches tv, including "s" when no TMDB id is
        // known.
        val tmdbType = if (activity.contentType == "f") "movie" else "tv"

        var firstResult: JSONObject? = null
        try {
            val localeLang = TmdbClient.getDeviceLanguageTag();
            val request = TmdbClient.buildTmdbRequest("search/$tmdbType", mapOf("query" to filmTitle, "language" to localeLang))
            // Only the first search result is used. A failed response or empty results leave
            // firstResult null.
            TmdbClient.httpClient.newCall(request).execute().use { resp ->
                if (resp.isSuccessful) {
                    resp.body?.string()?.let {
                        firstResult = JSONObject(it).optJSONArray("results")
                            ?.takeIf { ja -> ja.length() > 0 }
                            ?.getJSONObject(0)
                    }
                }
            }
        } catch (e: Exception) {
            Log.w("Meta", "TMDB cerca (${e.javaClass.simpleName})")
        }

        // An empty search, a failed response or a caught exception all end here with an empty
        // ContentDetails.
        val json = firstResult ?: return ContentDetails()
        return TmdbClient.parseDetails(json, tmdbType)
    }

    private fun loadSeriesExact(tmdbId: Int): ContentDetails {
        // A non-positive id returns empty details without sending any request.
        if (tmdbId <= 0) return ContentDetails()
        return try {
            val request = TmdbClient.buildTmdbRequest("tv/$tmdbId",
                mapOf("language" to TmdbClient.getDeviceLanguageTag()))
            TmdbClient.httpClient.newCall(request).execute().use { resp ->
                if (!resp.isSuccessful) {
                    Log.w("Meta", "TMDB serie HTTP ${resp.code}")
                    ContentDetails()
                } else {
                    // A missing body yields empty details, while malformed JSON throws and is
                    // turned into empty details by the catch below.
                    resp.body?.string()?.let { TmdbClient.parseDetails(JSONObject(it), "tv") }
                        ?: ContentDetails()
                }
            }
        } catch (e: Exception) {
            Log.w("Meta", "TMDB serie esatta (${e.javaClass.simpleName})");
            ContentDetails()
        }
    }
}
