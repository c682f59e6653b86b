package app.ui

import android.util.JsonReader
import app.iptv.provider.IptvProviderClient
import app.text.NumberParser

// Legge il JSON di dettaglio di un film (kind 0) o di una serie (ogni altro valore).
class VodInfoParser(val parser: IptvProviderClient, val kind: Int) :
    IntCallback {
    /**
     * Reads one JSON object and returns MovieDetails for kind 0, SeriesDetails for any other kind.
     * Every value it does not use is skipped, so the reader always ends just past the top-level
     * object.
     */
    override fun invoke(value: Any?): Any {
        when (kind) {
            0 -> {
                val `in` = value as JsonReader
                // Fields start as empty strings, so a missing key gives "" and never null.
                var plot = ""
                var cast = ""
                var director = ""
                var genre = ""
                var releaseDate = ""
                var rating = ""
                var duration = ""
                var cover = ""
                `in`.beginObject()
                while (`in`.hasNext()) {
                    // Only "info" is parsed. Every other top-level member is consumed with
                    // skipValue, whatever its type, so the reader stays in step.
                    if (`in`.nextName() == "info") {
                        `in`.beginObject()
                        while (`in`.hasNext()) {
                            // Where keys are aliases (plot/description, cast/actors, the three
                            // release-date spellings, cover_big/movie_image), the first non-empty
                            // value wins and later ones are skipped. A single key such as director
                            // keeps its last value.
                            when (`in`.nextName()) {
                                "plot", "description" -> if (plot.isEmpty()) plot =
                                    parser.readStringValue(`in`) else `in`.skipValue()

                                "cast", "actors" -> if (cast.isEmpty()) cast =
                                    parser.readStringValue(`in`) else `in`.skipValue()

                                "director" -> director =
                                    parser.readStringValue(`in`)

                                "genre" -> genre =
                                    parser.readStringValue(`in`)

                                "releasedate",
                                "release_date",
                                "releaseDate" -> if (releaseDate.isEmpty()) releaseDate =
                                    parser.readStringValue(`in`) else `in`.skipValue()

                                "rating" -> rating =
                                    parser.readStringValue(`in`)

                                "duration" -> duration =
                                    parser.readStringValue(`in`)

                                "cover_big",
                                "movie_image" -> if (cover.isEmpty()) cover =
                                    parser.readStringValue(`in`) else `in`.skipValue()

                                else -> `in`.skipValue()
                            }
                        }
                        // Must pair with the beginObject above, or the next nextName fails on the
                        // unclosed object.
                        `in`.endObject()
                    } else {
                        `in`.skipValue()
                    }
                }
                `in`.endObject()
                return MovieDetails(
                    plot,
                    rating, cast, director, releaseDate, genre, duration, cover
                )
            }

            else -> {
                val `in` = value as JsonReader
                var plot = ""
                var cast = ""
                var director = ""
                var genre = ""
                var releaseDate = ""
                var rating = ""
                // Zero stands for no id found.
                var tmdbId = 0
                val episodes: MutableList<Episode> = ArrayList()
                `in`.beginObject()
                while (`in`.hasNext()) {
                    val key = `in`.nextName()
                    if (key == "info") {
                        `in`.beginObject()
                        while (`in`.hasNext()) {
                            when (`in`.nextName()) {
                                "plot" -> plot =
                                    parser.readStringValue(`in`)

                                "cast" -> cast =
                                    parser.readStringValue(`in`)

                                "director" -> director =
                                    parser.readStringValue(`in`)

                                "genre" -> genre =
                                    parser.readStringValue(`in`)

                                "releasedate",
                                "release_date",
                                "releaseDate" -> if (releaseDate.isEmpty()) releaseDate =
                                    parser.readStringValue(`in`) else `in`.skipValue()

                                "rating" -> rating =
                                    parser.readStringValue(`in`)

                                // Vale il primo id diverso da zero
                                "tmdb_id",
                                "tmdbId",
                                "tmdb" -> {
                                    // The value is read even when it is then ignored, so the
                                    // reader moves past it.
                                    val id = parser.readIntValue(`in`)
                                    // Keeps the first non-zero id. For example, tmdb_id 0 followed
                                    // by tmdb 123 gives 123.
                                    if (tmdbId == 0) tmdbId = id
                                }

                                else -> `in`.skipValue()
                            }
                        }
                        `in`.endObject()
                    } else if (key == "episodes") {
                        // "episodes" is an object keyed by season, each key holding an array of
                        // episode objects, as in {"1":[...],"2":[...]}.
                        `in`.beginObject()
                        while (`in`.hasNext()) {
                            val seasonKey = `in`.nextName()
                            // A season key that does not parse as a number becomes season 0.
                            val season = NumberParser.parseInt(seasonKey) ?: 0
                            `in`.beginArray()
                            while (`in`.hasNext()) {
                                `in`.beginObject()
                                // Reset for each array element so values never carry over from the
                                // previous episode.
                                var id = 0
                                var number = 0
                                var title = ""
                                var ext = ""
                                var ePlot = ""
                                var image = ""
                                var duration = ""
                                while (`in`.hasNext()) {
                                    when (`in`.nextName()) {
                                        "id" -> id =
                                            parser.readIntValue(`in`)

                                        "episode_num" -> number =
                                            parser.readIntValue(`in`)

                                        "title" -> title =
                                            parser.readStringValue(`in`)

                                        "container_extension" -> ext =
                                            parser.readStringValue(`in`)

                                        "info" -> {
                                            `in`.beginObject()
                                            while (`in`.hasNext()) {
                                                when (`in`.nextName()) {
                                                    "plot" -> ePlot =
                                                        parser.readStringValue(`in`)

                                                    "movie_image" -> image =
                                                        parser.readStringValue(`in`)

                                                    "duration" -> duration =
                                                        parser.readStringValue(`in`)

                                                    else -> `in`.skipValue()
                                                }
                                            }
                                            `in`.endObject()
                                        }

                                        else -> `in`.skipValue()
                                    }
                                }
                                `in`.endObject()
                                // A missing or empty container_extension becomes "mp4".
                                if (ext.isEmpty()) ext = "mp4"
                                episodes.add(
                                    Episode(
                                        id,
                                        season,
                                        number,
                                        title,
                                        ext,
                                        ePlot,
                                        image,
                                        duration
                                    )
                                )
                            }
                            `in`.endArray()
                        }
                        `in`.endObject()
                    } else {
                        `in`.skipValue()
                    }
                }
                // Episodes without episode_num keep number 0 and sort first within their season.
                `in`.endObject()
                // Ordina per stagione e poi per numero di episodio
                val sortedEpisodes = episodes.sortedWith(
                    compareBy(
                        { obj: Episode? -> obj!!.season },
                        { obj: Episode? -> obj!!.number })
                )
                // Series details carry tmdbId and episodes but no duration or cover, and plot and
                // cast are read from one key each.
                return SeriesDetails(plot, rating, cast, director, releaseDate, genre, tmdbId, sortedEpisodes)
            }
        }
    }
}

// The parser's JSON value readers under the names this file uses.
private fun IptvProviderClient.readStringValue(reader: JsonReader): String = IptvProviderClient.readString(reader)
private fun IptvProviderClient.readIntValue(reader: JsonReader): Int = IptvProviderClient.readInt(reader)

// The one-argument callback the fetcher invokes with the JSON reader.
private typealias IntCallback = (Any?) -> Any
