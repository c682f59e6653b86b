/*
 * Immutable record describing one title and its stream URL, compared field by field.
 */
package app.ui

data class Title(
    val type: String,
    val id: Int,
    val name: String,
    val cover: String,
    val category: String,
    val extension: String,
    val rating: String,
    val streamUrl: String
)
