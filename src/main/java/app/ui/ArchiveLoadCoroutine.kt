package app.ui

import androidx.appcompat.app.AppCompatActivity
import it.sylavan.app.CredenzialiActivity
import it.sylavan.app.ElencoActivity

class ArchiveLoadCoroutine(private val activity: AppCompatActivity, private val enabled: Boolean, private val variant: Int) {
    /**
     * Variant 0 needs a CredenzialiActivity and any other variant needs an ElencoActivity. A
     * mismatched activity throws ClassCastException.
     */
    suspend fun load(): Any = when (variant) {
        0 -> {
            TvDatabase.lock.getPrimaryStore(activity as CredenzialiActivity).clearData(enabled)
            Unit
        }
        else -> {
            val elenco = activity as ElencoActivity
            val level = elenco.level
            // The "cat_diretta" level lists categories. Other levels read groups: "f" for
            // "cat_film", "s" for the rest.
            if (level == "cat_diretta") {
                TvDatabase.listCategories(
                    elenco.database,
                    enabled,
                    1
                )
            } else {
                val isFilm = level == "cat_film"
                val database = elenco.database
                if (isFilm) {
                    val lock = TvDatabase.lock
                    database.getGroups(
                        "f",
                        false
                    )
                } else {
                    val lock = TvDatabase.lock
                    database.getGroups(
                        "s",
                        false
                    )
                }
            }
        }
    }
}
