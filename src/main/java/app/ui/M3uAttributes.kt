package app.ui

import java.util.Locale

/**
 * Attributi chiave="valore" delle righe #EXTM3U e #EXTINF di una playlist M3U.
 */
object M3uAttributes {
    /** Una coppia chiave="valore"; la chiave puo' contenere lettere, cifre, '-' e '_'. */
    @JvmField
    val PATTERN = Regex("""([A-Za-z0-9_-]+)\s*=\s*"([^"]*)"""")

    /** Gli attributi della riga, in ordine, con le chiavi in minuscolo. */
    @JvmStatic
    fun parse(line: String): LinkedHashMap<String, String> {
        val attributes = LinkedHashMap<String, String>()
        for (match in PATTERN.findAll(line)) {
            attributes[match.groupValues[1].lowercase(Locale.ROOT)] = match.groupValues[2]
        }
        return attributes
    }

    /** Posizione della prima virgola fuori dalle virgolette (quella che precede il titolo), o -1. */
    @JvmStatic
    fun titleComma(line: String): Int {
        var quoted = false
        for (index in line.indices) {
            when (line[index]) {
                '"' -> quoted = !quoted
                ',' -> if (!quoted) return index
            }
        }
        return -1
    }
}
