/*
 * Immutable data record of seven fields, where only type may be null.
 */
package app.ui

data class Entry(
    val name: String,
    val logo: String,
    val group: String,
    val epgId: String,
    val number: Int,
    val type: String?,
    val url: String
)
