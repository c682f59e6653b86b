package app.ui

import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * TMDB access for the detail screen. The API and image base addresses come from SettingsStore
 * (so they can point at a local stand-in); no API key is stored or sent.
 */
object TmdbClient {
    val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    /** The device language as a BCP 47 tag such as "it-IT", for localised titles and plots. */
    fun getDeviceLanguageTag(): String = Locale.getDefault().toLanguageTag()

    /** GET base + path (e.g. "tv/123/season/1") with the given query parameters. */
    fun buildTmdbRequest(path: String, query: Map<String, String>): Request {
        val base = SettingsStore.instance?.getTmdbBaseUrl() ?: SettingsStore.TMDB_BASE_PREDEFINITO
        val url = (base.trimEnd('/') + "/").toHttpUrl().newBuilder().addPathSegments(path.trimStart('/'))
        query.forEach { (k, v) -> url.addQueryParameter(k, v) }
        return Request.Builder().url(url.build()).header("Accept", "application/json").build()
    }

    /** Full image address for a TMDB file path at the given size ("w300", "w500"), or "" without a path. */
    fun imageUrl(size: String, path: String): String {
        if (path.isEmpty()) return ""
        val base = SettingsStore.instance?.getTmdbImageBaseUrl() ?: SettingsStore.TMDB_IMMAGINI_PREDEFINITO
        return base.trimEnd('/') + "/" + size + path
    }

    /** A movie/tv search result or a tv/{id} answer → the details shown on the detail screen. */
    fun parseDetails(json: JSONObject, type: String): ContentDetails {
        val date = json.optString(if (type == "movie") "release_date" else "first_air_date", "")
        val vote = json.optDouble("vote_average", 0.0)
        val genres = json.optJSONArray("genres")
        val genre = if (genres == null) "" else
            (0 until genres.length()).mapNotNull { genres.optJSONObject(it)?.optString("name", "") }
                .filter { it.isNotBlank() }.joinToString(", ")
        return ContentDetails(
            overview = json.optString("overview", "").trim(),
            rating = if (vote > 0) vote.toString() else "",
            year = date.take(4).takeIf { it.length == 4 } ?: "",
            image = imageUrl("w500", json.optString("poster_path", "").takeIf { it != "null" } ?: ""),
            genre = genre,
        )
    }
}
