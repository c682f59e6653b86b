package app.tls

import android.content.Context
import app.iptv.provider.IptvProviderClient
import app.ui.Fonte
import app.ui.GridCell
import app.ui.GridFallback
import app.ui.GridPosition
import app.ui.GridStay
import app.ui.TvDatabase
import it.sylavan.app.R

/** Queries on the archive shared by several screens. */
object ArchiveQueries {
    /**
     * Riga di destinazione di uno spostamento verticale ([step] -1 su, +1 giù) dalla tessera
     * ([row], [column]); [rowSizes] tiene il numero di tessere di ogni riga. Le righe vuote si
     * saltano; sopra la prima riga si torna alla hero, oltre l'ultima si resta fermi.
     */
    @JvmStatic
    fun verticalTarget(row: Int, column: Int, rowSizes: List<Int>, step: Int): GridPosition {
        var target = row + step
        while (target in rowSizes.indices && rowSizes[target] <= 0) target += step
        if (target < 0) return GridFallback
        if (target >= rowSizes.size) return GridStay
        return GridCell(target, minOf(column, rowSizes[target] - 1).coerceAtLeast(0))
    }

    /**
     * All stream sources of a live channel: the channel itself first, then its copies (same
     * `chiave`, from any category) from the highest quality down. With an Xtream [client] the
     * addresses are built from the current credentials (MPEG-TS); otherwise the address stored by
     * the sync is used.
     */
    @JvmStatic
    fun buildSources(client: IptvProviderClient?, db: TvDatabase, channelId: Int): List<Fonte> {
        val result = ArrayList<Fonte>()
        db.readableDatabase.rawQuery(
            """SELECT d.id, IFNULL(d.stream_url,''), IFNULL(d.etichetta,'')
               FROM canale c JOIN canale d ON d.id = c.id OR d.chiave = c.chiave
               WHERE c.id = ?
               ORDER BY (d.id = c.id) DESC, d.qualita DESC, d.id ASC""",
            arrayOf(channelId.toString())
        ).use { cursor ->
            while (cursor.moveToNext()) {
                val url = client?.buildLiveTsUrl(cursor.getInt(0)) ?: cursor.getString(1)
                if (url.isNotBlank()) result += Fonte(url, cursor.getString(2))
            }
        }
        return result
    }

    /** Display labels of [sources], in the same order: "Fonte 1 · HD", "Fonte 2" … */
    @JvmStatic
    fun labelsFor(context: Context, sources: List<Fonte>): List<String> =
        sources.mapIndexed { i, fonte ->
            if (fonte.qualita.isBlank()) context.getString(R.string.fonte_numero, i + 1)
            else context.getString(R.string.fonte_numero_qualita, i + 1, fonte.qualita)
        }
}
