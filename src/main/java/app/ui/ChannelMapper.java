/*
 * Implements one Function1 with two jobs, picked by which constructor built it. Mode 0 scores a
 * Title: the category's weight from the map, capped at 9 and times 10, plus the numeric rating.
 * Mode 1 reads a JSON array of channel objects from a JsonReader into a list of LiveChannel. It
 * keeps only entries with a nonzero stream_id, a category_id that is a key of the map, and a
 * non-blank name. The same map therefore serves as weights in one mode and as the set of allowed
 * categories in the other.
 */
package app.ui;

import android.util.JsonReader;

import app.iptv.provider.IptvProviderClient;

import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class ChannelMapper implements Function1 {
    /**
     * 0 means scoring; any other value means parsing. Set only by the constructors.
     */
    public final int mode;
    public final LinkedHashMap categories;

    /**
     * Selects mode 1, which turns a JsonReader positioned at an array into a list of channels.
     */
    public ChannelMapper(IptvProviderClient client, LinkedHashMap categories) {
        this.mode = 1;
        this.categories = categories;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            switch (this.mode) {
                case 0: {
                    Title item = (Title) obj;
                    Integer weight = (Integer) this.categories.get(item.getCategory());
                    // A category missing from the map weighs 0.
                    int rawWeight = weight != null ? weight.intValue() : 0;
                    int peso;
                    // Caps the weight at 9, so the weight term is at most 90. Weights below 10
                    // pass through unchanged, negatives included. Example: weight 12 and rating
                    // "7.5" gives 7.5 + 90 = 97.5.
                    if (rawWeight <= 9) {
                        peso = rawWeight;
                    } else {
                        peso = 9;
                    }
                    // A rating that does not parse as a number counts as 0.0.
                    Double rating = StringsKt.toDoubleOrNull(item.getRating());
                    return Double.valueOf((rating != null ? rating.doubleValue() : 0.0d) + (peso * 10));
                }
                default: {
                    JsonReader reader = (JsonReader) obj;
                    ArrayList channels = new ArrayList();
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        // These defaults stand when a key is absent from the object, so a missing
                        // stream_id leaves 0 and the channel is dropped below.
                        String nome = "";
                        int valoreArchivio = 0;
                        String idEpg = "";
                        String icona = "";
                        String idCategoria = "";
                        int idStream = 0;
                        int archivio = 0;
                        int durataArchivio = 0;
                        int numero = 0;
                        while (reader.hasNext()) {
                            String chiave = reader.nextName();
                            // A null or unrecognised key falls through to skipValue.
                            if (chiave != null) {
                                switch (chiave) {
                                    case "stream_id":
                                        idStream = IptvProviderClient.readInt(reader);
                                        continue;
                                    case "num":
                                        numero = IptvProviderClient.readInt(reader);
                                        continue;
                                    case "name":
                                        nome = IptvProviderClient.readString(reader);
                                        continue;
                                    case "tv_archive_duration":
                                        durataArchivio = IptvProviderClient.readInt(reader);
                                        continue;
                                    case "category_id":
                                        idCategoria = IptvProviderClient.readString(reader);
                                        continue;
                                    case "epg_channel_id":
                                        idEpg = IptvProviderClient.readString(reader);
                                        continue;
                                    case "stream_icon":
                                        icona = IptvProviderClient.readString(reader);
                                        continue;
                                    case "tv_archive":
                                        archivio = IptvProviderClient.readInt(reader);
                                        continue;
                                    default:
                                        break;
                                }
                            }
                            // Consumes the unwanted value so the reader sits on the next name;
                            // without it the next nextName call would meet a value token and fail.
                            reader.skipValue();
                        }
                        reader.endObject();
                        // Entries that fail the filter are read fully but not added, so the reader
                        // still moves to the next object.
                        if (idStream != 0 && this.categories.containsKey(idCategoria) && !StringsKt.isBlank(nome)) {
                            String nomePulito = StringsKt.trim((CharSequence) nome).toString();
                            String idEpgPulito = StringsKt.trim((CharSequence) idEpg).toString();
                            // Archive value is 0 when tv_archive is 0 or less; otherwise it is the
                            // duration if that is at least 1, else 1. Example: tv_archive 1 with
                            // duration 0 gives 1; with duration 7 it gives 7.
                            if (archivio > 0) {
                                valoreArchivio = 1;
                                if (durataArchivio >= 1) {
                                    valoreArchivio = durataArchivio;
                                }
                            }
                            channels.add(new LiveChannel(idStream, nomePulito, icona, idCategoria, idEpgPulito, numero, "", valoreArchivio));
                        }
                    }
                    reader.endArray();
                    return channels;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows any failure, such as an IOException from the reader, without wrapping it,
            // so callers see the original exception type.
            throw sneakyThrow(thrown);
        }
    }

    public ChannelMapper(LinkedHashMap categories) {
        this.mode = 0;
        this.categories = categories;
    }

    // rethrows checked reader exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
