/*
 * An immutable record of one live channel. @JvmField turns each property into a plain Java field,
 * and streamUrl and archiveDays default to empty and 0.
 */
package app.ui

data class LiveChannel(
    @JvmField
    val id: Int,
    @JvmField
    val name: String,
    @JvmField
    val logo: String,
    @JvmField
    val categoryId: String,
    @JvmField
    val epgId: String,
    @JvmField
    val number: Int,
    @JvmField
    val streamUrl: String = "",
    @JvmField
    val archiveDays: Int = 0
)
