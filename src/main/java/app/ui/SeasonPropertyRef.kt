package app.ui

import kotlin.reflect.KProperty1

/**
 * Shared reference to Episodio.stagione, read with SEASON.get(episode).
 */
object SeasonPropertyRef {
    val SEASON: KProperty1<Episodio, Int> = Episodio::stagione
}
