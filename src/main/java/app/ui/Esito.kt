package app.ui

/**
 * Counts default to 0 and errore to null, so a failure needs only riuscita = false plus a message.
 */
data class Esito(
    val riuscita: Boolean,
    val canali: Int = 0,
    val programmi: Int = 0,
    val canaliCollegati: Int = 0,
    val film: Int = 0,
    val serie: Int = 0,
    val errore: String? = null,
    val avvisi: List<String> = emptyList()
)
