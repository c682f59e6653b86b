/*
 * Immutable movie details, all eight fields held as plain strings, including duration.
 */
package app.ui

data class MovieDetails(
    val plot: String,
    val rating: String,
    val cast: String,
    val director: String,
    val releaseDate: String,
    val genre: String,
    val duration: String,
    val cover: String,
)
