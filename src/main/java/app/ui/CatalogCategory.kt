/*
 * Pairs a catalog category's string id with its display name.
 */
package app.ui

data class CatalogCategory(
    val id: String,
    val name: String
)
