package app.ui

import kotlin.reflect.KProperty1

/**
 * Shared reference to Episode.season, read with SEASON.get(episode).
 */
object SeasonPropertyRef {
    val SEASON: KProperty1<Episode, Int> = Episode::season
}
