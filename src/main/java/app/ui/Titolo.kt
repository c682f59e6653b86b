package app.ui

/**
 * This is a catalogue entry. Every field is text except the numeric id.
 */
data class Titolo(
    val tipo: String,
    val id: Int,
    val nome: String,
    val copertina: String,
    val categoria: String,
    val estensione: String,
    val voto: String,
    val streamUrl: String
)
