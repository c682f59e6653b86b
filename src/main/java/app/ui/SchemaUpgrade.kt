package app.ui

/**
 * Passi di migrazione dello schema di TvDatabase, nell'ordine delle versioni (v4 … v11).
 */
enum class SchemaUpgrade {
    LEGACY_REBUILD,
    ADD_FAVOURITE_ORDER,
    ADD_STREAM_URLS,
    ADD_NUMERIC_RATING,
    ADD_RECOMMENDATION_CANDIDATES,
    ADD_CATCH_UP_DAYS,
    ADD_EPISODE_METADATA_CACHE,
    ADD_SERIES_HISTORY_CONTEXT,
}
