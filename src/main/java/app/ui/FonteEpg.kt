package app.ui

/**
 * Fonte del palinsesto esterno in formato XMLTV, identificata da [codice].
 */
data class FonteEpg(val codice: String) {
    /**
     * The code is inserted into a fixed file name, and the file is gzip-compressed XMLTV.
     * The folder is the given public address unless the setting [CHIAVE_INDIRIZZO] points
     * it at another host.
     */
    val buildUrl: String
        get() = "${indirizzoBase()}epg_ripper_$codice.xml.gz"

    companion object {
        /** Chiave di SettingsStore con l'indirizzo della cartella delle guide pubbliche. */
        const val CHIAVE_INDIRIZZO = "epg_pubblica_indirizzo"

        /** Indirizzo predefinito delle guide pubbliche. */
        const val INDIRIZZO_PREDEFINITO = "https://epgshare01.online/epgshare01/"

        /** La cartella delle guide, sempre chiusa da '/'. */
        @JvmStatic
        fun indirizzoBase(): String {
            val scelto = SettingsStore.instance?.prefs?.getString(CHIAVE_INDIRIZZO, null)?.trim()
            if (scelto.isNullOrEmpty()) return INDIRIZZO_PREDEFINITO
            return if (scelto.endsWith("/")) scelto else "$scelto/"
        }
    }
}
