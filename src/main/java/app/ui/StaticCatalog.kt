/*
 * Bundles the category lists, live channels, movie and series titles and a nullable epgUrl into
 * one value with data-class equality.
 */
package app.ui

data class StaticCatalog(
    @JvmField
    val liveCategories: ArrayList<*>,
    @JvmField
    val live: ArrayList<LiveChannel>,
    @JvmField
    val movieCategories: ArrayList<*>,
    @JvmField
    val movies: ArrayList<CatalogTitle>,
    @JvmField
    val seriesCategories: ArrayList<*>,
    @JvmField
    val series: ArrayList<CatalogTitle>,
    @JvmField
    val epgUrl: String?
)
