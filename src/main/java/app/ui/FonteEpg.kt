package app.ui

/**
 * Fonte del palinsesto esterno in formato XMLTV, identificata da [codice].
 */
data class FonteEpg(val codice: String) {
    /**
     * The code is inserted into a fixed file name, and the file is gzip-compressed XMLTV.
     */
    val buildUrl: String
        get() = "https://epgshare01.online/epgshare01/epg_ripper_$codice.xml.gz"
}
