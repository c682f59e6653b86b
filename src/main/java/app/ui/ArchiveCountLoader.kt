/*
 * Picks one archive read by the type given at construction and casts the stored activity to match.
 * Type 0 gathers counts from ImpostazioniActivity's archive, type 1 returns OraInTvActivity's
 * favourite keys, and any other type returns RiordinaPreferitiActivity's TV favourites. A
 * mismatched activity throws ClassCastException.
 */
package app.ui

import it.sylavan.app.ImpostazioniActivity
import it.sylavan.app.OraInTvActivity
import it.sylavan.app.RiordinaPreferitiActivity

/** Reads archive data for the activity selected by [type]. */
internal class ArchiveCountLoader(
    private val activity: Any,
    private val type: Int
) {
    suspend fun load(): Any? {
        when (type) {
            0 -> {
                val act = activity as ImpostazioniActivity
                // A cursor with no row yields 0, and use closes the cursor either way.
                val chans = act.archivio.readableDatabase.rawQuery("SELECT COUNT(*) FROM canale", null)
                    .use { if (it.moveToFirst()) it.getInt(0) else 0 }
                val progs =
                    act.archivio.readableDatabase.rawQuery("SELECT COUNT(*) FROM programma", null)
                        .use { if (it.moveToFirst()) it.getInt(0) else 0 }
                val movs = act.archivio.countTitles("f")
                val ser = act.archivio.countTitles("s")
                val hidden =
                    act.archivio.getHiddenIds("d").size +
                            act.archivio.getHiddenIds("f").size +
                            act.archivio.getHiddenIds("s").size
                // The order is fixed: channels, programmes, movies, series, then the hidden total,
                // which sums the d, f and s lists.
                return listOf(chans, progs, movs, ser, hidden)
            }

            // OraInTv's favourite keys ("d:42"); its now-on-TV rows come from LoadArchiveTask.
            1 -> return (activity as OraInTvActivity).archivio.getFavoriteKeys()

            else -> return (activity as RiordinaPreferitiActivity).archivio.getTvFavorites()
        }
    }
}
