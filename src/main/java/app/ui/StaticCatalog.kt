package app.ui

/**
 * Category lists have unspecified element types; epgUrl may be null.
 */
data class StaticCatalog(
    val liveCategories: ArrayList<*>,
    val live: ArrayList<Canale>,
    val movieCategories: ArrayList<*>,
    val movies: ArrayList<Film>,
    val seriesCategories: ArrayList<*>,
    val series: ArrayList<Serie>,
    val epgUrl: String?
)
