/*
 * Fills in episode metadata for one season of the detail screen. It reads cached metadata on the
 * IO dispatcher first. If that is empty, it loads the season through TmdbSeasonLoader, caches the
 * result under the same season and language, and keys it by episode number. Results are kept only
 * when their numbers match the shown episodes, and the list is redrawn only if that season is
 * still selected.
 */
package app.ui

import android.util.Log
import app.tls.TlsChecks
import it.sylavan.app.SchedaActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EpisodeMetadataCoroutine(
    private val episodes: ArrayList<Episode>,
    private val activity: SchedaActivity,
    private val season: Int,
) {
    suspend fun run() {
        try {
            val lang = TmdbClient.getDeviceLanguageTag()
            var episodesById: Map<Int, MetaEpisode> = withContext(Dispatchers.IO) {
                loadEpisodeMetadata(activity, season, lang)
            }
            // Only an empty cache result triggers the loader, and if the loader also returns
            // nothing, the map stays empty.
            if (episodesById.isEmpty()) {
                val list: List<MetaEpisode> = withContext(Dispatchers.IO) {
                    TmdbSeasonLoader(season, activity).loadSeason()
                }
                if (list.isNotEmpty()) {
                    val metas = ArrayList(list.map { MetaEpisode(it.number, it.title, it.plot, it.image) })
                    withContext(Dispatchers.IO) {
                        cacheEpisodes(activity,
                            season,
                            lang,
                            metas
                        )
                    }
                    // If two entries share a number, associateBy keeps the last one.
                    episodesById = metas.associateBy { it.number }
                }
            }
            val numbers = episodes.map { ep -> ep.number }
            if (TlsChecks.sameNumbers(
                    numbers,
                    episodesById.keys
                )
            ) {
                activity.loadedSeasons[season] = episodesById
                if (activity.selectedSeason == season) {
                    val view = activity.episodesList
                    val adapter = view.adapter
                    if (adapter != null) {
                        val count = view.adapter?.itemCount ?: 0
                        // The "meta_episodio" payload lets the bind step tell a metadata update
                        // from a full rebind.
                        adapter.notifyItemRangeChanged(0, count, "meta_episodio")
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure is logged with only the exception class name and then dropped, so the
            // episodes stay shown without metadata.
            Log.w("Scheda", "Metadati episodi ignorati (" + e.javaClass.simpleName + ")")
        } finally {
            // Runs whether or not loading worked, so the season is always removed from the pending
            // set.
            activity.requestedSeasons.remove(season)
        }
    }
}
