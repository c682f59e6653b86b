/*
 * Reads one detail object from a JsonReader and returns MovieDetails when kind is 0, or
 * SeriesDetails for any other kind. Only the "info" object, plus "episodes" for series, is read;
 * every other top-level key is skipped with skipValue, and unknown keys inside are skipped too.
 * Text fields start as "" and numbers as 0, so missing keys leave those defaults. The reader must
 * stand before an object, and this consumes exactly that object, ending just past its closing
 * brace.
 */
package app.ui

import android.util.JsonReader
import app.iptv.provider.IptvProviderClient
import app.text.NumberParser

// Legge il JSON di dettaglio di un film (kind 0) o di una serie (ogni altro valore).
class VodInfoParser(val parser: IptvProviderClient, val kind: Int) :
    (Any?) -> Any {
    /**
     * value must be a JsonReader, and any other type fails the cast with ClassCastException.
     */
    override fun invoke(value: Any?): Any {
        when (kind) {
            0 -> {
                val reader = value as JsonReader
                var plot = ""
                var cast = ""
                var director = ""
                var genre = ""
                var releaseDate = ""
                var rating = ""
                var duration = ""
                var cover = ""
                // beginObject throws IllegalStateException if the next token is not an object, so
                // non-object input fails here.
                reader.beginObject()
                while (reader.hasNext()) {
                    if (reader.nextName() == "info") {
                        reader.beginObject()
                        while (reader.hasNext()) {
                            // Aliased keys keep the first non-empty value and skip later ones,
                            // while single keys such as director overwrite, so the last one wins.
                            // For example, "plot":"" followed by "description":"A" yields "A",
                            // since plot is still empty when description arrives.
                            when (reader.nextName()) {
                                "plot", "description" -> if (plot.isEmpty()) plot =
                                    IptvProviderClient.readString(reader) else reader.skipValue()

                                "cast", "actors" -> if (cast.isEmpty()) cast =
                                    IptvProviderClient.readString(reader) else reader.skipValue()

                                "director" -> director =
                                    IptvProviderClient.readString(reader)

                                "genre" -> genre =
                                    IptvProviderClient.readString(reader)

                                "releasedate",
                                "release_date",
                                "releaseDate" -> if (releaseDate.isEmpty()) releaseDate =
                                    IptvProviderClient.readString(reader) else reader.skipValue()

                                "rating" -> rating =
                                    IptvProviderClient.readString(reader)

                                "duration" -> duration =
                                    IptvProviderClient.readString(reader)

                                "cover_big",
                                "movie_image" -> if (cover.isEmpty()) cover =
                                    IptvProviderClient.readString(reader) else reader.skipValue()

                                else -> reader.skipValue()
                            }
                        }
                        // endObject closes "info" before the outer loop reads the next top-level
                        // name.
                        reader.endObject()
                    } else {
                        reader.skipValue()
                    }
                }
                reader.endObject()
                // The arguments follow the MovieDetails constructor order, which puts rating
                // before cast and differs from the order of the local variables above.
                return MovieDetails(
                    plot,
                    rating, cast, director, releaseDate, genre, duration, cover
                )
            }

            else -> {
                val reader = value as JsonReader
                var plot = ""
                var cast = ""
                var director = ""
                var genre = ""
                var releaseDate = ""
                var rating = ""
                // 0 stands for no id, and the first non-zero one wins. So tmdb_id 0 then tmdb 55
                // gives 55, while 12 then 55 gives 12.
                var tmdbId = 0
                val episodes: MutableList<Episode> = ArrayList()
                reader.beginObject()
                while (reader.hasNext()) {
                    val key = reader.nextName()
                    if (key == "info") {
                        reader.beginObject()
                        while (reader.hasNext()) {
                            // Unlike the movie branch, plot and cast have no aliases here and are
                            // overwritten on repeat; only the release date keeps its first
                            // non-empty value.
                            when (reader.nextName()) {
                                "plot" -> plot =
                                    IptvProviderClient.readString(reader)

                                "cast" -> cast =
                                    IptvProviderClient.readString(reader)

                                "director" -> director =
                                    IptvProviderClient.readString(reader)

                                "genre" -> genre =
                                    IptvProviderClient.readString(reader)

                                "releasedate",
                                "release_date",
                                "releaseDate" -> if (releaseDate.isEmpty()) releaseDate =
                                    IptvProviderClient.readString(reader) else reader.skipValue()

                                "rating" -> rating =
                                    IptvProviderClient.readString(reader)

                                // Vale il primo id diverso da zero
                                "tmdb_id",
                                "tmdbId",
                                "tmdb" -> {
                                    // readInt runs even when the id is ignored, so the value is
                                    // always consumed and the reader stays aligned with the JSON.
                                    val id = IptvProviderClient.readInt(reader)
                                    if (tmdbId == 0) tmdbId = id
                                }

                                else -> reader.skipValue()
                            }
                        }
                        reader.endObject()
                    } else if (key == "episodes") {
                        reader.beginObject()
                        while (reader.hasNext()) {
                            val seasonKey = reader.nextName()
                            // Season numbers come from the object's key names, and when parseInt
                            // returns null the season is 0. For example, "2" gives season 2.
                            val season = NumberParser.parseInt(seasonKey) ?: 0
                            // Each season's value must be an array of episode objects.
                            reader.beginArray()
                            while (reader.hasNext()) {
                                reader.beginObject()
                                // Defaults are reset for every episode, so a field missing from
                                // one episode never inherits the previous episode's value.
                                var id = 0
                                var number = 0
                                var title = ""
                                var ext = ""
                                var ePlot = ""
                                var image = ""
                                var duration = ""
                                while (reader.hasNext()) {
                                    when (reader.nextName()) {
                                        "id" -> id =
                                            IptvProviderClient.readInt(reader)

                                        "episode_num" -> number =
                                            IptvProviderClient.readInt(reader)

                                        "title" -> title =
                                            IptvProviderClient.readString(reader)

                                        "container_extension" -> ext =
                                            IptvProviderClient.readString(reader)

                                        "info" -> {
                                            // Plot, image and duration sit in a nested "info"
                                            // object for each episode and are read only from
                                            // there.
                                            reader.beginObject()
                                            while (reader.hasNext()) {
                                                when (reader.nextName()) {
                                                    "plot" -> ePlot =
                                                        IptvProviderClient.readString(reader)

                                                    "movie_image" -> image =
                                                        IptvProviderClient.readString(reader)

                                                    "duration" -> duration =
                                                        IptvProviderClient.readString(reader)

                                                    else -> reader.skipValue()
                                                }
                                            }
                                            reader.endObject()
                                        }

                                        else -> reader.skipValue()
                                    }
                                }
                                reader.endObject()
                                // An absent or empty container_extension falls back to "mp4".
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
                            // endArray closes the season, and the endObject below closes
                            // "episodes", leaving the reader at the next top-level key.
                            reader.endArray()
                        }
                        reader.endObject()
                    } else {
                        reader.skipValue()
                    }
                }
                reader.endObject()
                // Ordina per stagione e poi per numero di episodio
                val sortedEpisodes = episodes.sortedWith(
                    compareBy(
                        { obj: Episode? -> obj!!.season },
                        { obj: Episode? -> obj!!.number })
                )
                // Series results carry tmdbId and the sorted episodes in place of the movie
                // branch's duration and cover.
                return SeriesDetails(plot, rating, cast, director, releaseDate, genre, tmdbId, sortedEpisodes)
            }
        }
    }
}
