/*
 * A single function object with two constructors. Each constructor fixes mode and stores its
 * arguments in first and second, and invoke casts them back according to mode. In mode 1 the
 * caller passes a JsonReader positioned at an array and gets back an ArrayList of CatalogTitle in
 * source order. In mode 0 the caller passes events and gets Unit.
 */
package app.ui

import android.util.JsonReader
import app.iptv.provider.IptvProviderClient
import java.io.Serializable
import kotlin.jvm.internal.Ref

/**
 * Modo 1: legge la lista dei contenuti con JsonReader, senza materializzare
 * l'intero albero JSON, tenendo solo gli elementi delle categorie richieste.
 * Modo 0: al primo evento di attivazione aggiorna la fase e invoca il callback.
 */
class StreamListParser : (Any?) -> Any? {
    val mode: Int
    val first: Serializable
    val second: Any

    /**
     * idField names the key that holds the numeric id, and wantedCatIds is consulted only through
     * its keys.
     */
    constructor(idField: String, parser: IptvProviderClient, wantedCatIds: LinkedHashMap<String, Any?>) {
        mode = 1
        first = idField
        second = wantedCatIds
    }

    override fun invoke(arg: Any?): Any? {
        if (mode == 0) {
            val phaseRef = first as Ref.ObjectRef<Phase?>
            val onTriggered = second as () -> Any?
            if ((arg as Event) is TriggerEvent && phaseRef.element != Phase.TRIGGERED) {
                phaseRef.element = Phase.TRIGGERED
                onTriggered()
            }
            return Unit
        }
        val idField = first as String
        val wantedCatIds = second as LinkedHashMap<String, Any?>
        val reader = arg as JsonReader
        val items = ArrayList<CatalogTitle>()
        reader.beginArray()
        while (reader.hasNext()) {
            reader.beginObject()
            // Keys missing from an object leave these defaults in place; an id of 0 means no id
            // was read.
            var name = ""
            var added = 0L
            var icon = ""
            var categoryId = ""
            var extension = ""
            var rating = ""
            var id = 0
            // Every name must either be read or skipped, or the reader would fall out of step
            // before endObject.
            while (reader.hasNext()) {
                // idField is checked before the fixed names, so it wins if it equals one of them.
                // For the aliases name/title, stream_icon/cover and added/last_modified, the first
                // useful value wins. An empty string, or a date that does not parse (stored as 0),
                // lets a later alias fill the field.
                when (reader.nextName()) {
                    idField -> id = IptvProviderClient.readInt(reader)
                    "name", "title" ->
                        if (name.isEmpty()) name = IptvProviderClient.readString(reader) else reader.skipValue()
                    "stream_icon", "cover" ->
                        if (icon.isEmpty()) icon = IptvProviderClient.readString(reader) else reader.skipValue()
                    "category_id" -> categoryId = IptvProviderClient.readString(reader)
                    "container_extension" -> extension = IptvProviderClient.readString(reader)
                    "rating" -> rating = IptvProviderClient.readString(reader)
                    "added", "last_modified" ->
                        // Conta solo la prima data trovata.
                        if (added == 0L) added = IptvProviderClient.readString(reader).toLongOrNull() ?: 0L
                        else reader.skipValue()
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
            // For example, with idField "stream_id", wantedCatIds containing "3", and an object
            // {"stream_id":5,"name":" A ","category_id":"3"} whose id reads as 5, the result is
            // CatalogTitle(5, "A", "", "3", "", "", 0).
            if (id != 0 && wantedCatIds.containsKey(categoryId) && !name.isBlank()) {
                items.add(CatalogTitle(id, name.trim(), icon, categoryId, extension, rating, added))
            }
        }
        reader.endArray()
        return items
    }

    constructor(phaseRef: Ref.ObjectRef<Phase?>, onTriggered: () -> Any?) {
        mode = 0
        first = phaseRef
        second = onTriggered
    }

    /** Fase del modo 0: diventa TRIGGERED al primo evento di attivazione. */
    enum class Phase { TRIGGERED }

    /** Evento ricevuto dal modo 0. */
    interface Event

    /** L'evento di attivazione. */
    object TriggerEvent : Event
}
