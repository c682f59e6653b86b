package app.ui

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * Helper puri per leggere campi da oggetti JSON (JsonObject)
 * con parsing tollerante.
 */
object JsonFieldLookup {
    /** Ritorna il contenuto della prima chiave presente e non null, o "". */
    @JvmStatic
    fun firstStringOf(json: JsonObject, vararg keys: String): String {
        for (k in keys) {
            val v = json[k] ?: continue
            // jsonPrimitive throws for an object or array value, so such a key is not skipped.
            val prim = v.jsonPrimitive
            if (prim !is JsonNull) return prim.content
        }
        return ""
    }

    /** Ritorna il valore della prima chiave leggibile come intero nell'intervallo di Int, o null. */
    @JvmStatic
    fun firstIntOf(json: JsonObject, vararg keys: String): Int? {
        for (k in keys) {
            val v = json[k] ?: continue
            val prim = v.jsonPrimitive
            val l = prim.longOrNull
            // longOrNull parses the primitive's content, so a quoted "42" is accepted. A value
            // such as 3000000000 or 4.5 is skipped, and the next key is tried.
            if (l != null && l in Int.MIN_VALUE..Int.MAX_VALUE) return l.toInt()
        }
        return null
    }

    /** Istanza Json condivisa. */
    @JvmField
    val lenientJson: Json = Json {
        // Unknown keys are ignored, and lenient parsing accepts loosely formatted input.
        ignoreUnknownKeys = true
        isLenient = true
    }
}
