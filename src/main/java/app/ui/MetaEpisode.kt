package app.ui

/** TMDB metadata of one episode (cached in episodio_meta), keyed by its number in the season. */
data class MetaEpisode(
    val number: Int,
    val title: String,
    val plot: String,
    val image: String,
)
