/*
 * Immutable row value: two strings, a list of HomeElement and a flag.
 */
package app.ui

data class HomeRiga(
    val titolo: String,
    val nota: String,
    val elementi: List<HomeElement>,
    val continua: Boolean
)
