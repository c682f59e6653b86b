package app.tls

import app.ui.ChannelNameUtils
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Helper per i file XMLTV: nomi dei canali confrontabili e orari dei programmi.
 */
object XmltvUtils {

    /**
     * Nome del canale ridotto alla forma usata per gli abbinamenti: maiuscolo, senza accenti,
     * prefissi di lingua e tag di qualita' (vedi [ChannelNameUtils.normalizeTitle]).
     */
    @JvmStatic
    fun normalizeName(name: String): String = ChannelNameUtils.normalizeTitle(name)

    /**
     * Orario XMLTV "yyyyMMddHHmmss +zzzz" in millisecondi; senza fuso vale UTC.
     * Un valore assente o illeggibile da' 0.
     */
    @JvmStatic
    fun parseTime(value: String?): Long {
        val text = value?.trim().orEmpty()
        if (text.length < 14) return 0L
        return try {
            val digits = text.substring(0, 14)
            val zone = text.substring(14).trim()
            if (zone.isEmpty()) {
                SimpleDateFormat("yyyyMMddHHmmss", Locale.US).apply {
                    timeZone = TimeZone.getTimeZone("UTC")
                }.parse(digits)?.time ?: 0L
            } else {
                SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).parse("$digits $zone")?.time ?: 0L
            }
        } catch (e: Exception) {
            0L
        }
    }
}
