package app.ui

/**
 * Only nome and tipo may be null; host, utente, password and epgUrl are required.
 */
data class Login(
    val nome: String?,
    val host: String,
    val utente: String,
    val password: String,
    val tipo: String?,
    val epgUrl: String,
)
