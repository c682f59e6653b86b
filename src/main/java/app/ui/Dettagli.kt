package app.ui

/**
 * The no-argument constructor fills every field with an empty string.
 */
data class Dettagli(
    val trama: String,
    val voto: String,
    val anno: String,
    val poster: String
) { constructor() : this("", "", "", "") }
