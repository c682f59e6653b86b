/*
 * Five string detail fields; the no-argument constructor sets all five empty.
 */
package app.ui

data class ContentDetails(
    val overview: String,
    val rating: String,
    val year: String,
    val image: String,
    val genre: String
) { constructor() : this("", "", "", "", "") }
