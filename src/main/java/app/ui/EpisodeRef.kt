package app.ui

/** An episode's id with its season and number, to order episodes and find the one to suggest. */
data class EpisodeRef(
    val id: Int,
    val stagione: Int,
    val numero: Int,
)
