package app.ui

/** Xtream get_series_info: the series' details, its TMDB id (0 when unknown) and its episodes. */
data class SeriesDetails(
    val plot: String,
    val rating: String,
    val cast: String,
    val director: String,
    val releaseDate: String,
    val genre: String,
    val tmdbId: Int,
    val episodes: List<Episode>,
)
