package app.ui

/**
 * Episode record; every field is required and non-null, and equality compares all of them.
 */
data class Episodio(
    val id: Int,
    val stagione: Int,
    val numero: Int,
    val titolo: String,
    val estensione: String,
    val trama: String,
    val immagine: String,
    val durata: String,
)
