package app.ui

/**
 * streamUrl and archiveDays can be omitted; they default to an empty string and 0.
 */
data class LiveChannel(
    val id: Int,
    val name: String,
    val logo: String,
    val categoryId: String,
    val epgId: String,
    val number: Int,
    val streamUrl: String = "",
    val archiveDays: Int = 0
)
