/*
 * Returns one of three reads as Any by variant: 0 gives titles with favourite keys, 1 gives TV
 * favourites, and any other value gives history titles.
 */
package app.ui

import it.sylavan.app.ElencoActivity

/** Legge nel database locale. */
class ElencoDataCoroutine(private val activity: ElencoActivity, private val variant: Int) {
    suspend fun load(): Any = when (variant) {
        // Level "film" reads with "f", and any other level reads with "s".
        0 -> Pair(activity.database.getTitles(if (activity.level == "film") "f" else "s",
            activity.category
        ),
        activity.database.getFavoriteKeys()
        )
        1 -> activity.database.getTvFavorites()
        else -> {
            val list = activity.database.getHistory(120)
            list.map { entry -> entry.title }
        }
    }
}
