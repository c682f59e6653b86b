package app.ui

/**
 * Counts default to 0 and message to null, so a failure needs only success = false plus a message.
 */
data class ImportResult(
    val success: Boolean,
    val channelCount: Int = 0,
    val programCount: Int = 0,
    val linkedChannelCount: Int = 0,
    val movieCount: Int = 0,
    val seriesCount: Int = 0,
    val message: String? = null,
    val warnings: List<String> = emptyList()
)
