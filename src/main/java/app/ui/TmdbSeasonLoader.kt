/*
 * Fetches one season's episodes from TMDB with a blocking execute() call and turns each valid
 * entry into a MetaEpisode. A separate method asks the activity to update its play button with
 * false. A bad id or season, an HTTP error, an empty body, a missing episodes array or any
 * exception all give an empty list instead of throwing.
 */
package app.ui

import android.util.Log
import it.sylavan.app.SchedaActivity
import org.json.JSONObject
import java.util.Collections

/**
 * Loads one season's episodes from TMDB for the series id held in activity.tmdbId.
 */
class TmdbSeasonLoader  (
    private val season: Int,
    private val activity: SchedaActivity
) {

    // Refresh the play button state
    suspend fun refreshPlayButton() {

        //  Calling refresh play button
        activity.updatePlayButton( false)
    }

    // Load season data from TMDB
    suspend fun loadSeason(): List<MetaEpisode> {
        val client = TmdbClient.httpClient
        val idSerie = activity.tmdbId
        val numeroStagione = season
        // Season 0 is accepted. Only a negative season or a series id of zero or less skips the
        // request.
        if (idSerie <= 0 || numeroStagione < 0) {
            return emptyList()
        }
        return try {
            val percorso = "tv/$idSerie/season/$numeroStagione"
            val query = Collections.singletonMap("language", TmdbClient.getDeviceLanguageTag())
            val richiesta = TmdbClient.buildTmdbRequest(percorso, query)
            // use closes the response on every path, including the early returns inside the block.
            client.newCall(richiesta).execute().use { risposta ->
                if (!risposta.isSuccessful) {
                    Log.w("Meta", "TMDB stagione HTTP ${risposta.code}")
                    return emptyList()
                }
                val corpo = risposta.body?.string()
                    ?: return emptyList()
                val radice = JSONObject(corpo)
                val episodi = radice.optJSONArray("episodes")
                    ?: return emptyList()
                buildList<MetaEpisode> {
                    for (i in 0 until episodi.length()) {
                        val eo = episodi.optJSONObject(i)
                            ?: continue
                        val numero = eo.optInt("episode_number", 0)
                        // Entries without a positive episode_number are dropped, so the list can
                        // be shorter than the JSON array.
                        if (numero <= 0) continue
                        // File immagine episodio (se presente), completato con
                        // la radice delle miniature a 300 px
                        val relativo = eo.optString("still_path", "").takeIf { it != "null" } ?: ""
                        val miniatura = if (relativo.isNotEmpty())
                            TmdbClient.imageUrl("w300", relativo) else null
                        add(
                            MetaEpisode(
                                number = numero,
                                title = eo.optString("name", "").trim(),
                                plot = eo.optString("overview", "").trim(),
                                image = miniatura ?: ""
                            )
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // Only the exception's class name is logged, and the caller receives an empty list.
            Log.w("Meta", "TMDB stagione (${e.javaClass.simpleName})")
            emptyList()
        }
    }
}
