/*
 * Immutable episode record: numeric id, season and number, plus text fields.
 */
package app.ui

data class Episode(
    val id: Int,
    val season: Int,
    val number: Int,
    val title: String,
    val extension: String,
    val plot: String,
    val image: String,
    val duration: String,
)
