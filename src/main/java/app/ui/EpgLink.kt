package app.ui

/**
 * Collegamento di un canale (id) alla chiave EPG di una guida esterna ("ext:<codice>:<canale>").
 */
data class EpgLink(val channelId: Int, val epg: String)
