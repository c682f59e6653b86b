/*
 * Turns raw channel names into comparable keys, scores their quality and collapses duplicate
 * channels under one display name. buildDisplayNames drives the flow: each name goes through
 * normalizeTitle, two passes join channels through mergeGroups and findRoot on a parent map, and
 * qualityRank picks which channel's cleaned name labels each group. The parent map must map every
 * id to itself before any merge, because findRoot dereferences missing links with !!.
 * qualityLabel, stripDiacritics and stripSuffix also work alone on single strings.
 */
package app.ui

import java.text.Normalizer
import java.util.regex.Pattern

/**
 * Normalizzazione dei nomi dei canali, qualita' e raggruppamento dei duplicati.
 */
object ChannelNameUtils {

@JvmField
val QUALITY_TAGS = Regex("""\b(4K|UHD|2160P?|1440P?|FHD|FULLHD|FULL HD|1080P?I?|HD|720P?|SD|576P?|480P?|HEVC|H ?26[45]|X26[45]|AVC|RAW|VIP|PREMIUM|BACKUP|ALT|OPT|LOW|MULTI ?AUDIO|[0-9]{2} ?FPS)\b""")

@JvmField
val EXTRA_TAGS = Regex("""\b(PLUS|\+ ?[0-9]+|[0-9]+H|24 ?7|TWENTYFOUR)\b""")

/**
 * Removes a leading code of two to four letters followed by a colon, bar or dash, optionally
 * preceded by a form such as 4K -, so IT: RAI 1 becomes RAI 1.
 */
@JvmField
val PREFIX_PATTERN = Regex("""^\s*(?:[0-9]+K\s*-\s*)?[A-Z]{2,4}\s*[:|\-]\s*""")

@JvmField
val INVALID_CHARS = Regex("""[^0-9A-Z+/ ]+""")

/**
 * Trace for it: Sky Sport 24H FHD: the prefix goes, 24H is saved and blanked, FHD is blanked,
 * spaces collapse to SKY SPORT, and 24H is appended, giving SKY SPORT 24H. A name made only of
 * quality tags yields an empty string.
 */
@JvmStatic
fun normalizeTitle(input: String): String {
    val upper = stripDiacritics(input).uppercase()
    var result = upper
    result = PREFIX_PATTERN.replace(result, "")
    // Cattura i tag extra (PLUS, 24H...) per riaccodarli in fondo al nome, in ordine inverso
    val extra = EXTRA_TAGS.findAll(result).map { it.value }.toList()
    result = EXTRA_TAGS.replace(result, " ")
    result = QUALITY_TAGS.replace(result, " ")
    result = INVALID_CHARS.replace(result, " ")
    val core = result.split(" ").filter { it.isNotBlank() }.joinToString(" ").trim()
    return if (extra.isEmpty()) core else "$core ${extra.reversed().joinToString(" ")}".trim()
}

@JvmStatic
fun qualityLabel(title: String): String {
    val upper = stripDiacritics(title).uppercase()
    val tokens = arrayOf("4K", "UHD", "2160", "FHD", "1080", "HEVC", "HD", "RAW", "SD")
    for (token in tokens) {
        val pattern = Pattern.compile("\\b$token\\b")
        if (pattern.matcher(upper).find()) {
            return when (token) {
                "2160" -> "4K"
                "1080" -> "FHD"
                else -> token
            }
        }
    }
    return ""
}

@JvmStatic
fun qualityRank(title: String): Int {
    // Il primo tag trovato, nell'ordine della lista, decide il punteggio.
    val upper = stripDiacritics(title).uppercase()
    val order = listOf(
        "2160" to 100, "4K" to 100, "UHD" to 100,
        "1440" to 90,
        "FHD" to 80, "FULLHD" to 80, "1080" to 80,
        "HEVC" to 70, "H265" to 70, "H 265" to 70, "X265" to 70,
        "HD" to 60,
        "RAW" to 55,
        "720" to 50,
        "SD" to 30, "480" to 20,
        "LOW" to 10
    )
    for ((tag, score) in order) {
        val p = Pattern.compile("\\b${Pattern.quote(tag)}\\b")
        if (p.matcher(upper).find()) return score
    }
    return 45 // titolo senza tag
}

@JvmStatic
fun findRoot(parent: HashMap<Int, Int>, id: Int): Int {
    var current = id
    while (true) {
        val p = parent[current]
        if (p != null && p == current) return current
        current = parent[current]!!
    }
}

@JvmStatic
fun mergeGroups(parent: HashMap<Int, Int>, id1: Int, id2: Int) {
    val r1 = findRoot(parent, id1)
    val r2 = findRoot(parent, id2)
    if (r1 != r2) parent[r2] = r1
}

@JvmStatic
fun stripDiacritics(text: String): String {
    val normalized = Normalizer.normalize(text, Normalizer.Form.NFKD)
    return Pattern.compile("\\p{Mn}+").matcher(normalized).replaceAll("")
}

@JvmStatic
fun buildDisplayNames(channels: List<LiveChannel>): HashMap<Int, String> {
    // Disjoint-set (union-find): raggruppa i canali per epg_id e per nome normalizzato.
    val parent = HashMap<Int, Int>()
    for (ch in channels) parent[ch.id] = ch.id

    val normalized = channels.associateBy({ it.id }, { normalizeTitle(it.name) })
    // Trimming and lowercasing makes blank EPG ids count as missing and keeps case differences
    // from splitting a group.
    val epgIds = channels.associateBy({ it.id }, { it.epgId.trim().lowercase() })

    // -- (1) stesso EPG ID e stesso nome normalizzato = stesso canale
    for ((_, members) in run {
        val byEpg = LinkedHashMap<String, MutableList<LiveChannel>>()
        for (ch in channels) {
            val key = epgIds[ch.id]!!
            byEpg.getOrPut(key) { mutableListOf() }.add(ch)
        }
        byEpg.filterKeys { it.isNotEmpty() }
    }) {
        val anchor = members.first()
        for (i in 1 until members.size) {
            if (normalized[anchor.id] == normalized[members[i].id]) {
                mergeGroups(parent, anchor.id, members[i].id)
            }
        }
    }

    // -- (2) stesso nome ripulito = stesso canale, salvo EPG ID diversi
    for ((_, members) in run {
        val byName = LinkedHashMap<String, MutableList<LiveChannel>>()
        for (ch in channels) {
            val key = normalized[ch.id]!!
            byName.getOrPut(key) { mutableListOf() }.add(ch)
        }
        byName.filterKeys { it.isNotEmpty() }
    }) {
        val epgs = members.map { epgIds[it.id]!! }
        val nonEmptyEpgs = epgs.filter { it.isNotEmpty() }
        if (nonEmptyEpgs.distinct().size <= 1) {
            val anchor = members.first()
            for (i in 1 until members.size) {
                mergeGroups(parent, anchor.id, members[i].id)
            }
        } else {
            // -- Subgruppi per epg_id
            val withEpg = members.filter { epgIds[it.id]!!.isNotEmpty() }
            val byEpgLocal = mutableMapOf<String, MutableList<LiveChannel>>()
            for (ch in withEpg) {
                val key = epgIds[ch.id]!!
                byEpgLocal.getOrPut(key) { mutableListOf() }.add(ch)
            }
            for (subgroup in byEpgLocal.values) {
                val anchor = subgroup.first()
                for (i in 1 until subgroup.size) {
                    mergeGroups(parent, anchor.id, subgroup[i].id)
                }
            }
        }
    }

    // -- Raccogli gruppi
    val groups = mutableMapOf<Int, MutableList<LiveChannel>>()
    for (ch in channels) {
        val root = findRoot(parent, ch.id)
        groups.getOrPut(root) { mutableListOf() }.add(ch)
    }

    // -- Assegna nomi unici per ogni gruppo
    val result = HashMap<Int, String>()
    val usedNames = mutableSetOf<String>()
    // Groups come in the order their roots first appear, so the first group claiming a name keeps
    // it plain and later ones get #root, for example RAI 1 and RAI 1#17.
    for ((root, group) in groups) {
        // Canale canonico = quello con la miglior qualità tra i duplicati.
        val canonical = group.maxByOrNull { qualityRank(it.name) } ?: group.first()
        val baseName = normalized[canonical.id]!!
        // A name that normalizeTitle reduced to nothing falls back to canale- plus the root id.
        var displayName = if (baseName.isEmpty()) "canale-$root" else baseName
        if (!usedNames.add(displayName)) {
            displayName = "$displayName#$root"
        }
        for (ch in group) {
            result[ch.id] = displayName
        }
    }
    return result
}

@JvmStatic
fun stripSuffix(name: String, suffix: String): String {
    if (suffix.isEmpty()) return name
    val escaped = Pattern.quote(suffix)
    val pattern = Pattern.compile(
        "[\\s\\-|·]*\\b$escaped\\b[\\s\\-|·]*$",
        Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE
    )
    val cleaned = pattern.matcher(name).replaceAll("").trim()
    return if (cleaned.isEmpty()) name else cleaned
}
}
