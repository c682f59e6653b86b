package app.ui

/** A category (live category or film/series group) with the number of items it holds. */
data class MediaGroup(
    val count: Int,
    val type: String,
    val id: String,
    val name: String,
)
