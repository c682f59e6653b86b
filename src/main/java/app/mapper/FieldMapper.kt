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
/**
 * Kinds 0 to 18 pick a fixed mapping; every other kind parses account status from a JsonReader.
 */
override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> p1 == null
            // The cast fails fast on a non-Int argument; the result is always "?".
            1 -> { p1 as Int; "?" }
            2 -> { p1 as String; "?" }
            3 -> (p1 as Outcome).type != "d"
            4 -> (p1 as Outcome).title.uppercase()
            // A negative byte prints as its unsigned value, e.g. -1 gives "ff"; 10 gives "0a".
            5 -> { p1 as Byte; "%02x".format(p1) }
            6 -> { p1 as MatchResult; p1.matcher.group().replace(" ", "") }
            7 -> { p1 as CategoryProposal; "• ${ActivityNavigator.stripLanguagePrefix(p1.name)}" }
            8 -> { p1 as TitleWithPosition; p1.title.type != "d" }
            9 -> {
                p1 as TitleWithPosition
                val t = p1.title
                val pos = p1.position
                val dur = p1.duration
                // Titles watched past 95% map to null. For example, pos 960 of dur 1000 gives 96.
                // A zero or negative dur skips the ratio, so it never divides by zero.
                if (dur > 0 && (pos * 100) / dur > 95) null
                else HomeElement(
                    t.type, t.id, t.name, t.cover, t.category,
                    t.extension, t.rating, pos, dur, t.streamUrl,
                    if (t.type == "s" && p1.season > 0)
                        String.format("S%02d E%02d", p1.season, p1.episode) else ""
                )
            }
            10 -> (p1 as RigaOraInTv).titoloAdesso == null
            11 -> (p1 as RigaOraInTv).ordineCategoria
            12 -> (p1 as RigaOraInTv).numero
            // Makes the text match literally when used inside a regex, so characters like "." or
            // "(" lose their meaning.
            13 -> { p1 as String; Pattern.quote(p1) }
            14 -> (p1 as FonteEpg).codice
            15 -> {
                val r = p1 as JsonReader
                val out = ArrayList<CatalogCategory>()
                r.beginArray()
                while (r.hasNext()) {
                    // A missing category_name leaves the name "".
                    r.beginObject(); var cid = ""; var n = ""
                    while (r.hasNext()) when (r.nextName()) {
                        "category_id" -> cid = IptvProviderClient.readString(r)
                        "category_name" -> n = IptvProviderClient.readString(r)
                        else -> r.skipValue()
                    }
                    r.endObject()
                    // Entries without a non-empty category_id are dropped.
                    if (cid.isNotEmpty()) out.add(CatalogCategory(cid, n))
                }
                r.endArray(); out
            }
            16 -> {
                val r = p1 as JsonReader
                val out = ArrayList<CatalogCategory>()
                r.beginArray()
                while (r.hasNext()) {
                    r.beginObject(); var cid = ""; var n = ""
                    while (r.hasNext()) when (r.nextName()) {
                        "category_id" -> cid = IptvProviderClient.readString(r)
                        "category_name" -> n = IptvProviderClient.readString(r)
                        else -> r.skipValue()
                    }
                    r.endObject()
                    if (cid.isNotEmpty()) out.add(CatalogCategory(cid, n))
                }
                r.endArray(); out
            }
            17 -> (p1 as Episode).season
            18 -> (p1 as Episode).number
            else -> {
                val r = p1 as JsonReader
                var active = false
                // The result is true only if user_info.status equals "Active", ignoring case. A
                // missing user_info or status leaves it false.
                r.beginObject()
                while (r.hasNext()) when (r.nextName()) {
                    "user_info" -> {
                        r.beginObject()
                        while (r.hasNext()) when (r.nextName()) {
                            "status" -> active = IptvProviderClient
                                .readString(r).equals("Active", true)
                            else -> r.skipValue()
                        }
                        r.endObject()
                    }
                    else -> r.skipValue()
                }
                r.endObject(); active
            }
        }
    }

    constructor(client: IptvProviderClient, kind: Int) : this(kind)
}
