/*
 * Applies one of twenty conversions, chosen by kind, to a single argument. The conversions are
 * null and type checks, field reads from Outcome, TitleWithPosition, RigaOraInTv, FonteEpg and
 * Episode values, text formatting, and streaming JSON parsing through
 * IptvProviderClient.readString. Each branch casts its argument before using it, so a value of the
 * wrong type throws ClassCastException. The JSON branches each consume exactly one array or object
 * from the reader they are given.
 */
package app.mapper

import android.util.JsonReader
import java.util.regex.Pattern
import app.text.MatchResult
import app.iptv.provider.IptvProviderClient
import app.ui.ActivityNavigator
import app.ui.CatalogCategory
import app.ui.CategoryProposal
import app.ui.Episode
import app.ui.FonteEpg
import app.ui.HomeElement
import app.ui.RigaOraInTv
import app.ui.Outcome
import app.ui.TitleWithPosition

/**
 * Single-argument function whose behaviour is selected by [kind]: null checks,
 * field accessors, formatting helpers and JSON parsing of categories and account status.
 */
class FieldMapper(val kind: Int) : (Any?) -> Any? {
override fun invoke(value: Any?): Any? {
        return when (kind) {
            0 -> value == null
            // The cast only checks the argument's type; the result is the constant "?" whatever
            // the number is.
            1 -> { value as Int; "?" }
            2 -> { value as String; "?" }
            3 -> (value as Outcome).type != "d"
            4 -> (value as Outcome).title.uppercase()
            // Formats the byte as two lowercase hex digits. A negative byte is taken as unsigned,
            // so -1 gives "ff" and 10 gives "0a".
            5 -> { value as Byte; "%02x".format(value) }
            // Returns the matched text with every space removed, so "12 34" becomes "1234".
            6 -> { value as MatchResult; value.matcher.group().replace(" ", "") }
            7 -> { value as CategoryProposal; "• ${ActivityNavigator.stripLanguagePrefix(value.name)}" }
            8 -> { value as TitleWithPosition; value.title.type != "d" }
            9 -> {
                value as TitleWithPosition
                val t = value.title
                val pos = value.position
                val dur = value.duration
                // Integer division decides whether the title counts as nearly finished. For
                // example, pos 96 and dur 100 give 96 > 95, so null is returned. A dur of 0 or
                // less skips the test, which avoids dividing by zero.
                if (dur > 0 && (pos * 100) / dur > 95) null
                else HomeElement(
                    t.type, t.id, t.name, t.cover, t.category,
                    t.extension, t.rating, pos, dur, t.streamUrl,
                    if (t.type == "s" && value.season > 0)
                        String.format("S%02d E%02d", value.season, value.episode) else ""
                )
            }
            10 -> (value as RigaOraInTv).titoloAdesso == null
            11 -> (value as RigaOraInTv).ordineCategoria
            12 -> (value as RigaOraInTv).numero
            13 -> { value as String; Pattern.quote(value) }
            14 -> (value as FonteEpg).codice
            15 -> {
                val reader = value as JsonReader
                val out = ArrayList<CatalogCategory>()
                reader.beginArray()
                while (reader.hasNext()) {
                    reader.beginObject(); var categoryId = ""; var name = ""
                    // Unknown keys are skipped, so extra fields in each object are tolerated and
                    // key order does not matter.
                    while (reader.hasNext()) when (reader.nextName()) {
                        "category_id" -> categoryId = IptvProviderClient.readString(reader)
                        "category_name" -> name = IptvProviderClient.readString(reader)
                        else -> reader.skipValue()
                    }
                    reader.endObject()
                    // An object without a non-empty category_id is dropped, while a missing
                    // category_name leaves the name as "".
                    if (categoryId.isNotEmpty()) out.add(CatalogCategory(categoryId, name))
                }
                reader.endArray(); out
            }
            // Parses the same category array as kind 15, step for step.
            16 -> {
                val reader = value as JsonReader
                val out = ArrayList<CatalogCategory>()
                reader.beginArray()
                while (reader.hasNext()) {
                    reader.beginObject(); var categoryId = ""; var name = ""
                    while (reader.hasNext()) when (reader.nextName()) {
                        "category_id" -> categoryId = IptvProviderClient.readString(reader)
                        "category_name" -> name = IptvProviderClient.readString(reader)
                        else -> reader.skipValue()
                    }
                    reader.endObject()
                    if (categoryId.isNotEmpty()) out.add(CatalogCategory(categoryId, name))
                }
                reader.endArray(); out
            }
            17 -> (value as Episode).season
            18 -> (value as Episode).number
            else -> {
                // Reads one account object and reports true only when user_info.status equals
                // "Active", ignoring case. A missing user_info or status leaves the result false.
                val reader = value as JsonReader
                var active = false
                reader.beginObject()
                while (reader.hasNext()) when (reader.nextName()) {
                    "user_info" -> {
                        reader.beginObject()
                        while (reader.hasNext()) when (reader.nextName()) {
                            "status" -> active = IptvProviderClient
                                .readString(reader).equals("Active", true)
                            else -> reader.skipValue()
                        }
                        reader.endObject()
                    }
                    else -> reader.skipValue()
                }
                reader.endObject(); active
            }
        }
    }

    /**
     * The client argument is not kept; only kind is passed on.
     */
    constructor(client: IptvProviderClient, kind: Int) : this(kind)
}
