package app.ui

/**
 * Every field is a non-null string, so an absent value needs "" rather than null.
 */
data class SchedaFilm(
    val trama: String,
    val voto: String,
    val cast: String,
    val regista: String,
    val anno: String,
    val genere: String,
    val durata: String,
    val copertinaGrande: String,
)
