/*
 * Runs one of two database jobs picked by variant and returns the result as Any, so callers must
 * cast it to what that branch gives back.
 */
package app.ui

import androidx.appcompat.app.AppCompatActivity
import it.sylavan.app.CredenzialiActivity
import it.sylavan.app.ElencoActivity

class ArchiveLoadCoroutine(private val activity: AppCompatActivity, private val enabled: Boolean, private val variant: Int) {
    suspend fun load(): Any = when (variant) {
        0 -> {
            // Variant 0 needs a CredenzialiActivity; any other activity makes this cast throw.
            TvDatabase.getInstance(activity as CredenzialiActivity).clearData(enabled)
            Unit
        }
        else -> {
            // Every nonzero variant needs an ElencoActivity.
            val elenco = activity as ElencoActivity
            val level = elenco.level
            if (level == "cat_diretta") {
                elenco.database.getLiveCategories(
                    enabled
                )
            } else {
                // Level "cat_film" reads groups with "f", and any other level except "cat_diretta"
                // reads them with "s".
                val isFilm = level == "cat_film"
                val database = elenco.database
                if (isFilm) {
                    database.getGroups(
                        "f",
                        enabled
                    )
                } else {
                    database.getGroups(
                        "s",
                        enabled
                    )
                }
            }
        }
    }
}
