package app.ui

/**
 * Only name and type may be null; host, user, password and epgUrl are required.
 */
data class ServerLogin(
    val name: String?,
    val host: String,
    val user: String,
    val password: String,
    val type: String?,
    val epgUrl: String,
)
