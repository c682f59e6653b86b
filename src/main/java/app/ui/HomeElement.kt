/*
 * Immutable description of one item shown on the home screen. Only type, id, name, cover and
 * category are required, and the other fields default to empty or zero.
 */
package app.ui

data class HomeElement(
    val type: String,
    val elementId: Int,
    val name: String,
    val coverUrl: String,
    val category: String,
    val extension: String = "",
    val rating: String = "",
    val position: Long = 0L,
    val duration: Long = 0L,
    val streamUrl: String = "",
    val recapLabel: String = ""
) {
    /**
     * For example, type "f" and id 12 give "f:12", the same format used for favorite keys.
     */
    val key: String get() = "$type:$elementId"

    override fun toString(): String =
        "HomeElemento(tipo=$type, id=$elementId, nome=$name, copertina=$coverUrl, categoria=$category, " +
            "estensione=$extension, voto=$rating, posizione=$position, durata=$duration, streamUrl=$streamUrl, " +
            "etichettaRipresa=$recapLabel)"
}
