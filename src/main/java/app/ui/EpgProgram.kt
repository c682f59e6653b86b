/*
 * Holds one programme-guide entry and renders it with Italian field labels in toString.
 */
package app.ui

data class EpgProgram(val epg: String, val startTime: Long, val endTime: Long, val title: String, val description: String?) {
    override fun toString(): String =
        "Programma(epg=$epg, inizio=$startTime, fine=$endTime, titolo=$title, descrizione=$description)"
}
