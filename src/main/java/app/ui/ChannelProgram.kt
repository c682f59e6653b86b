package app.ui

import it.sylavan.app.OraInTvActivity

/** Loads, off the main thread, the channel record (archive days, archive id, epg) of a row of [OraInTvActivity]. */
class ChannelProgram(val activity: OraInTvActivity, val riga: RigaOraInTv) {
    fun load(): ContentCard? = activity.archivio.getChannel(riga.idCanale)
}
