/*
 * Builds a catalog of live channels, movies and series from one playlist source, which is either
 * M3U text or a JSON document, read from an Android content URI or fetched over HTTP(S). Every
 * query method goes through getPlaylist. That method runs loadPlaylist, which reads the text and
 * hands it to parsePlaylist, and keeps the resulting StaticCatalog in a volatile field shared by
 * all callers. Queries then filter the cached lists by category id, which is simply the entry's
 * group name. A failed load stores nothing, so the next query tries again.
 */
package app.ui;

import android.content.Context;
import android.net.Uri;

import app.text.LineIterator;
import kotlin.Result.Failure;
import kotlin.collections.CollectionsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.text.CharsKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonNull;
import kotlinx.serialization.json.JsonObject;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.ByteString;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class PlaylistRepository implements ChannelRepository {
    public final String sourceUrl;

    /**
     * When this is blank after trimming, epgUrl falls back to the address found inside the
     * playlist.
     */
    public final String epgUrlSource;

    /**
     * Sent as HTTP Basic credentials only when the username is not blank, with the password
     * appended after a colon.
     */
    public final String username;

    public final String password;

    public final Context context;

    /**
     * Created once in the constructor and returned unchanged by capabilities().
     */
    public final ProviderCapabilities capabilities;

    public final OkHttpClient httpClient;

    /**
     * Null until the first successful load. It is volatile so that the unlocked read in
     * getPlaylist sees a fully built catalog published by another thread.
     */
    public volatile StaticCatalog playlistCache;

    public PlaylistRepository(final String sourceUrl, final String epgUrlSource, final String username, final String password, Context context) {
        this.sourceUrl = sourceUrl;
        this.epgUrlSource = epgUrlSource;
        this.username = username;
        this.password = password;
        this.context = context;
        final OkHttpClient.Builder httpConfigBuilder = new OkHttpClient.Builder();
        // This one OkHttpClient is shared by every request the repository makes.
        httpConfigBuilder.connectTimeout(20L, TimeUnit.SECONDS);
        // The read timeout limits each wait for incoming data, not the whole download, so a slow
        // but steady body may take longer than 120 seconds.
        httpConfigBuilder.readTimeout(120L, TimeUnit.SECONDS);
        this.httpClient = httpConfigBuilder.build();
        this.capabilities = new ProviderCapabilities();
    }

    @Override
    public final List channelCategories() {
        return getPlaylist().liveCategories;
    }

    @Override
    public final List seriesTitles(final LinkedHashMap categories) {
        final ArrayList<CatalogTitle> series = getPlaylist().series;
        final ArrayList matches = new ArrayList();
        for (final CatalogTitle catalogTitle : series) {
            if (categories.containsKey(catalogTitle.categoryId)) {
                matches.add(catalogTitle);
            }
        }
        return matches;
    }

    @Override
    public final List seriesCategories() {
        return getPlaylist().seriesCategories;
    }

    @Override
    public final ArrayList movieTitles(final LinkedHashMap categories) {
        // Applies the same key test as seriesTitles, but to movies.
        final ArrayList<CatalogTitle> movies = getPlaylist().movies;
        final ArrayList matches = new ArrayList();
        for (final CatalogTitle catalogTitle : movies) {
            if (categories.containsKey(catalogTitle.categoryId)) {
                matches.add(catalogTitle);
            }
        }
        return matches;
    }

    @Override
    public final ArrayList liveChannels(final LinkedHashMap categories) {
        final ArrayList<LiveChannel> live = getPlaylist().live;
        final ArrayList matches = new ArrayList();
        for (final LiveChannel liveChannel : live) {
            if (categories.containsKey(liveChannel.categoryId)) {
                matches.add(liveChannel);
            }
        }
        return matches;
    }

    @Override
    public final String epgUrl() {
        String value = StringsKt.trim(this.epgUrlSource).toString();
        if (StringsKt.isBlank(value)) {
            value = getPlaylist().epgUrl;
            if (value == null) {
                value = "";
            }
        }
        return StringsKt.isBlank(value) ? null : value;
    }

    @Override
    public final List movieCategories() {
        return getPlaylist().movieCategories;
    }

    @Override
    public final boolean checkConnection() {
        Object result;
        try {
            final StaticCatalog playlist = getPlaylist();
            result = !playlist.live.isEmpty() || !playlist.movies.isEmpty() || !playlist.series.isEmpty();
        }
        catch (final Throwable t) {
            result = new Failure(t);
        }
        return (Boolean) (result instanceof Failure ? Boolean.FALSE : result);
    }

    @Override
    public final ProviderCapabilities capabilities() {
        return this.capabilities;
    }

    public final StaticCatalog getPlaylist() {
        StaticCatalog playlistCache;
        // Double-checked locking: the unlocked read serves the cached case. The second read under
        // the lock stops two threads that both saw null from loading twice. If loadPlaylist
        // throws, nothing is stored and a later call retries.
        if ((playlistCache = this.playlistCache) != null) {
            return playlistCache;
        }
        synchronized (this) {
            playlistCache = this.playlistCache;
            if (playlistCache == null) {
                playlistCache = this.loadPlaylist();
                this.playlistCache = playlistCache;
            }
            return playlistCache;
        }
    }

    public final StaticCatalog parsePlaylist(final String content, final boolean isJson) {
        // skip leading whitespace before looking at the first character
        final int length = content.length();
        int index = 0;
        CharSequence trimmed;
        while (true) {
            if (index >= length) {
                trimmed = "";
                break;
            }
            if (!CharsKt.isWhitespace(content.charAt(index))) {
                trimmed = content.subSequence(index, content.length());
                break;
            }
            ++index;
        }
        // The stripped text is used only for the first-character test below; both parsers work on
        // the original content.
        final String string = trimmed.toString();
        if (!isJson && !StringsKt.endsWith(StringsKt.substringBefore(this.sourceUrl, '?', this.sourceUrl), ".json", true) && !StringsKt.startsWith(string, '{', false) && !StringsKt.startsWith(string, '[', false)) {
            final Regex attributePattern = M3uAttributes.PATTERN;
            final ArrayList entries = new ArrayList<>();
            final LineIterator lines = new LineIterator(content);
            // An #EXTINF line fills pending with an empty URL, and the next non-blank line not
            // starting with '#' completes it. A second #EXTINF before any URL replaces the first,
            // and a URL line with nothing pending is skipped.
            Entry pending = null;
            String epgUrl = null;
            boolean hlsOnly = false;
            while (lines.hasNext()) {
                // Each line is trimmed first, so indented tags and trailing spaces still match.
                final String line = StringsKt.trim((String) lines.next()).toString();
                if (StringsKt.startsWith(line, "#EXTM3U", true)) {
                    // x-tvg-url is preferred over url-tvg. A later #EXTM3U line overwrites the
                    // value, even with null.
                    epgUrl = (String) M3uAttributes.parse(line).get("x-tvg-url");
                    if (epgUrl == null) {
                        epgUrl = (String) M3uAttributes.parse(line).get("url-tvg");
                    }
                }
                else if (StringsKt.startsWith(line, "#EXT-X-", true)) {
                    // An #EXT-X- tag only matters if, by the end, no channel entries were
                    // collected.
                    hlsOnly = true;
                }
                else if (StringsKt.startsWith(line, "#EXTINF:", true)) {
                    final LinkedHashMap attributes = M3uAttributes.parse(line);
                    String title = (String) attributes.get("tvg-name");
                    if (title == null) {
                        title = "";
                    }
                    // When titleComma returns a position, the text after that comma replaces
                    // tvg-name; when it returns -1, tvg-name stays. For example, #EXTINF:-1
                    // tvg-name="A",Rai 1 gives Rai 1.
                    int comma = M3uAttributes.titleComma(line);
                    if (comma != -1) {
                        comma++;
                        title = line.substring(comma, line.length());
                    }
                    String name = StringsKt.trim(title).toString();
                    // Blank text after the comma falls back to tvg-name, and then to the "Senza
                    // titolo" placeholder.
                    if (StringsKt.isBlank(name)) {
                        name = (String) attributes.get("tvg-name");
                        if (name == null) {
                            name = "";
                        }
                    }
                    final String displayName = StringsKt.isBlank(name) ? "Senza titolo" : name;
                    final String logoAttribute = (String) attributes.get("tvg-logo");
                    final String logo = logoAttribute == null ? "" : logoAttribute;
                    final String groupAttribute = (String) attributes.get("group-title");
                    final String group = groupAttribute == null ? "" : groupAttribute;
                    final String tvgIdAttribute = (String) attributes.get("tvg-id");
                    final String tvgId = tvgIdAttribute == null ? "" : tvgIdAttribute;
                    String number = (String) attributes.get("tvg-chno");
                    if (number == null) {
                        number = (String) attributes.get("channel-number");
                    }
                    Integer parsedNumber;
                    int channelNumber;
                    // tvg-chno is preferred over channel-number. A value that is not a plain
                    // integer, such as 12a, gives 0.
                    if (number != null && (parsedNumber = StringsKt.toIntOrNull(number)) != null) {
                        channelNumber = parsedNumber;
                    }
                    else {
                        channelNumber = 0;
                    }
                    final String typeAttribute = (String) attributes.get("type");
                    String type;
                    if (typeAttribute != null) {
                        // Lower-cased with the root locale so the result does not depend on the
                        // device language. Only the exact values movie and series select those
                        // lists later; any other value, such as vod, ends up in live.
                        type = typeAttribute.toLowerCase(Locale.ROOT);
                    }
                    else {
                        type = null;
                    }
                    pending = new Entry(displayName, logo, group, tvgId, channelNumber, type, "");
                }
                else if (line.length() > 0 && !StringsKt.startsWith(line, "#", false) && pending != null) {
                    // The finished entry copies every field of pending and takes this line as its
                    // URL.
                    entries.add(new Entry(pending.getName(), pending.getLogo(), pending.getGroup(), pending.getEpgId(), pending.getNumber(), pending.getType(), line));
                    pending = null;
                }
            }
            // Throwing only when nothing was collected lets playlists that mix #EXT-X- tags with
            // channel entries still load.
            if (hlsOnly && entries.isEmpty()) {
                throw new InvalidInputException("L'indirizzo e' un singolo flusso HLS, non una playlist di canali");
            }
            // Holds every id already handed out during this parse, for the uniqueness probe below.
            final Set set = new LinkedHashSet<>();
            final ArrayList live = new ArrayList<>();
            final ArrayList movies = new ArrayList<>();
            final ArrayList series = new ArrayList<>();
            for (final Object o : entries) {
                final Entry entry = (Entry) o;
                String type = entry.getType();
                final String logo = entry.getLogo();
                final String title = entry.getName();
                final String url = entry.getUrl();
                String group = entry.getGroup();
                if (type == null) {
                    final String haystack = (url + " " + group).toLowerCase(Locale.ROOT);
                    if (!StringsKt.contains(haystack, "/movie/", false) && !StringsKt.contains(haystack, " film", false) && !StringsKt.startsWith(haystack, "film", false)) {
                        if (!StringsKt.contains(haystack, "/series/", false) && !StringsKt.contains(haystack, " serie", false)
                                && !StringsKt.contains(haystack, "series", false)) {
                            type = "live";
                        }
                        else {
                            type = "series";
                        }
                    }
                    else {
                        type = "movie";
                    }
                }
                // A blank group gets a default per kind, and that default then also serves as the
                // category id.
                if (StringsKt.isBlank(group)) {
                    if (type.equals("movie")) {
                        group = "Film";
                    }
                    else if (type.equals("series")) {
                        group = "Serie";
                    }
                    else {
                        group = "TV";
                    }
                }
                // id derived from the stream URL, probed upwards until unique
                int id = url.hashCode() & Integer.MAX_VALUE;
                // Masking the sign bit keeps the hash in 0..Integer.MAX_VALUE. 0 is moved to 1, so
                // ids are always positive.
                if (id == 0) {
                    id = 1;
                }
                while (!set.add(id)) {
                    // The probe wraps from Integer.MAX_VALUE to 1, never to 0 or a negative value.
                    // Two entries whose URL hash is h get ids h and h+1.
                    if (id == Integer.MAX_VALUE) {
                        id = 1;
                    }
                    else {
                        ++id;
                    }
                }
                if (type.equals("movie")) {
                    // M3U movies and series carry no rating, so an empty rating is passed and the
                    // extension comes from the URL.
                    movies.add(new CatalogTitle(id, title, logo, group, extensionOf(url), "", 0L, url));
                }
                else if (type.equals("series")) {
                    series.add(new CatalogTitle(id, title, logo, group, extensionOf(url), "", 0L, url));
                }
                else {
                    // Live channels keep the EPG id and channel number read from the #EXTINF line.
                    live.add(new LiveChannel(id, title, logo, group, entry.getEpgId(), entry.getNumber(), url, 0));
                }
            }
            // Categories are built separately per kind from each entry's group, so one group name
            // can appear in more than one kind.
            final ArrayList liveCategoryIds = new ArrayList<>(live.size());
            for (final Object o : live) {
                liveCategoryIds.add(((LiveChannel) o).categoryId);
            }
            final ArrayList liveCategories = categoriesOf(liveCategoryIds);
            final ArrayList movieCategoryIds = new ArrayList<>(movies.size());
            for (final Object o : movies) {
                movieCategoryIds.add(((CatalogTitle) o).categoryId);
            }
            final ArrayList movieCategories = categoriesOf(movieCategoryIds);
            final ArrayList seriesCategoryIds = new ArrayList<>(series.size());
            for (final Object o : series) {
                seriesCategoryIds.add(((CatalogTitle) o).categoryId);
            }
            final ArrayList seriesCategories = categoriesOf(seriesCategoryIds);
            return new StaticCatalog(liveCategories, live, movieCategories, movies, seriesCategories, series, epgUrl);
        }
        // JSON path: the root may be an array of item objects or an object holding live, movies
        // and series arrays.
        final Json json = JsonFieldLookup.lenientJson;
        final JsonElement root = json.parseToJsonElement(content);
        final boolean isObject = root instanceof JsonObject;
        JsonObject jsonObject;
        if (isObject) {
            jsonObject = (JsonObject) root;
        }
        else {
            jsonObject = null;
        }
        String epgUrl;
        if (jsonObject != null) {
            // An epg field is read only from an object root; an array root gives no EPG address.
            epgUrl = JsonFieldLookup.firstStringOf(jsonObject, "epg");
        }
        else {
            epgUrl = null;
        }
        List items;
        if (root instanceof JsonArray) {
            final Iterable iterable = (Iterable) root;
            final ArrayList objects = new ArrayList();
            items = objects;
            // Array elements that are not objects are dropped without error.
            for (final JsonElement element : (Iterable<JsonElement>) iterable) {
                JsonObject itemObject;
                if (element instanceof JsonObject) {
                    itemObject = (JsonObject) element;
                }
                else {
                    itemObject = null;
                }
                if (itemObject != null) {
                    objects.add(itemObject);
                }
            }
        }
        else {
            final List empty = Collections.emptyList();
            if (isObject) {
                // items of each section get tagged with the section name under "_section"
                final Iterable sections = CollectionsKt.listOf(new String[]{"live", "movies", "series"});
                final ArrayList tagged = new ArrayList();
                for (final String section : (Iterable<String>) sections) {
                    final Object value = ((JsonObject) root).get(section);
                    Iterable sectionItems;
                    if (value instanceof JsonArray) {
                        sectionItems = (JsonArray) value;
                    }
                    else {
                        sectionItems = null;
                    }
                    if (sectionItems == null) {
                        sectionItems = empty;
                    }
                    final ArrayList sectionObjects = new ArrayList();
                    for (final JsonElement sectionElement : (Iterable<JsonElement>) sectionItems) {
                        JsonObject sectionObject;
                        if (sectionElement instanceof JsonObject) {
                            sectionObject = (JsonObject) sectionElement;
                        }
                        else {
                            sectionObject = null;
                        }
                        JsonObject taggedObject;
                        if (sectionObject != null) {
                            final Map map = new LinkedHashMap(sectionObject);
                            map.put("_section", section == null ? JsonNull.INSTANCE : JsonElementKt.JsonPrimitive(section));
                            taggedObject = new JsonObject(map);
                        }
                        else {
                            taggedObject = null;
                        }
                        if (taggedObject != null) {
                            sectionObjects.add(taggedObject);
                        }
                    }
                    tagged.addAll(sectionObjects);
                }
                items = tagged;
            }
            else {
                items = empty;
            }
        }
        // Fails when no item objects were found at all, including for a primitive root. Items
        // skipped later for lacking a URL do not count here, so the catalog can still come out
        // empty.
        if (items.isEmpty()) {
            throw new InvalidInputException("Il JSON non contiene elementi");
        }
        final Set set = new LinkedHashSet();
        final ArrayList live = new ArrayList();
        final ArrayList movies = new ArrayList();
        final ArrayList series = new ArrayList();
        for (final JsonObject item : (List<JsonObject>) items) {
            final String url = JsonFieldLookup.firstStringOf(item, "url", "stream_url", "streamUrl");
            // An item without a usable URL is skipped and uses up no id.
            if (StringsKt.isBlank(url)) {
                continue;
            }
            String title = JsonFieldLookup.firstStringOf(item, "name", "title", "tvg-name");
            if (StringsKt.isBlank(title)) {
                title = "Senza titolo";
            }
            String group;
            if (StringsKt.isBlank(group = JsonFieldLookup.firstStringOf(item, "group", "category", "group-title"))) {
                group = "Altro";
            }
            final Integer explicitId;
            int id;
            // An explicit id is used as given and is not added to the set, so only URL-derived ids
            // are probed against each other.
            if ((explicitId = JsonFieldLookup.firstIntOf(item, "id")) != null) {
                id = explicitId;
            }
            else {
                // id derived from the stream URL, probed upwards until unique
                id = url.hashCode() & Integer.MAX_VALUE;
                if (id == 0) {
                    id = 1;
                }
                while (!set.add(id)) {
                    if (id == Integer.MAX_VALUE) {
                        id = 1;
                    }
                    else {
                        ++id;
                    }
                }
            }
            final String typeValue = JsonFieldLookup.firstStringOf(item, "type", "_section");
            final Locale locale = Locale.ROOT;
            String type = typeValue.toLowerCase(locale);
            // The type comes from type or else _section, is lower-cased and then normalised:
            // movies, film and vod become movie; series and serie become series. For example, an
            // item in the movies section with no type reads movies and becomes movie.
            switch (type) {
                case "movies":
                case "film":
                case "vod":
                    type = "movie";
                    break;
                case "series":
                case "serie":
                    type = "series";
                    break;
                default:
                    // Any other non-blank value, such as live or movie, stays unchanged. Only a
                    // blank value triggers the same URL-and-group guess as the M3U path.
                    if (StringsKt.isBlank(type)) {
                        final String haystack = (url + " " + group).toLowerCase(locale);
                        if (StringsKt.contains(haystack, "/movie/", false) || StringsKt.contains(haystack, " film", false) || StringsKt.startsWith(haystack, "film", false)) {
                            type = "movie";
                            break;
                        }
                        if (StringsKt.contains(haystack, "/series/", false) || StringsKt.contains(haystack, " serie", false) || StringsKt.contains(haystack, "series", false)) {
                            type = "series";
                            break;
                        }
                        type = "live";
                        break;
                    }
                    break;
            }
            final String logo = JsonFieldLookup.firstStringOf(item, "logo", "cover", "icon", "tvg-logo");
            // Only movie and series select their lists; every other value, including unknown
            // types, becomes a live channel.
            if (type.equals("movie")) {
                // An explicit extension wins; otherwise it is derived from the URL path.
                String extension = JsonFieldLookup.firstStringOf(item, "extension");
                if (StringsKt.isBlank(extension)) {
                    extension = extensionOf(url);
                }
                final String rating = JsonFieldLookup.firstStringOf(item, "rating");
                movies.add(new CatalogTitle(id, title, logo, group, extension, rating, 0L, url));
            }
            else if (type.equals("series")) {
                String extension = JsonFieldLookup.firstStringOf(item, "extension");
                if (StringsKt.isBlank(extension)) {
                    extension = extensionOf(url);
                }
                final String rating = JsonFieldLookup.firstStringOf(item, "rating");
                series.add(new CatalogTitle(id, title, logo, group, extension, rating, 0L, url));
            }
            else {
                final String epgId = JsonFieldLookup.firstStringOf(item, "epgId", "tvg-id");
                // When firstIntOf finds no number under either key, the channel number is 0.
                final Integer number = JsonFieldLookup.firstIntOf(item, "number", "channel-number");
                int channelNumber;
                if (number != null) {
                    channelNumber = number;
                }
                else {
                    channelNumber = 0;
                }
                live.add(new LiveChannel(id, title, logo, group, epgId, channelNumber, url, 0));
            }
        }
        final ArrayList liveCategoryIds = new ArrayList(live.size());
        for (final Object o : live) {
            liveCategoryIds.add(((LiveChannel) o).categoryId);
        }
        final ArrayList liveCategories = categoriesOf(liveCategoryIds);
        final ArrayList movieCategoryIds = new ArrayList(movies.size());
        for (final Object o : movies) {
            movieCategoryIds.add(((CatalogTitle) o).categoryId);
        }
        final ArrayList movieCategories = categoriesOf(movieCategoryIds);
        final ArrayList seriesCategoryIds = new ArrayList(series.size());
        for (final Object o : series) {
            seriesCategoryIds.add(((CatalogTitle) o).categoryId);
        }
        final ArrayList seriesCategories = categoriesOf(seriesCategoryIds);
        return new StaticCatalog(liveCategories, live, movieCategories, movies, seriesCategories, series, epgUrl);
    }

    public final StaticCatalog loadPlaylist() {
        try {
            final String sourceUrl = this.sourceUrl;
            if (StringsKt.startsWith(sourceUrl, "content://", false)) {
                final Context context = this.context;
                if (context != null) {
                    final InputStream openInputStream = context.getContentResolver().openInputStream(Uri.parse(sourceUrl));
                    if (openInputStream != null) {
                        String text;
                        try {
                            // The buffer starts at the larger of 8192 bytes and the stream's
                            // available() estimate, and copyTo reads in 8192-byte chunks until the
                            // end of the stream.
                            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(Math.max(8192, openInputStream.available()));
                            ByteStreamsKt.copyTo(openInputStream, byteArrayOutputStream, 8192);
                            final byte[] byteArray = byteArrayOutputStream.toByteArray();
                            // File bytes are always decoded as UTF-8.
                            text = new String(byteArray, StandardCharsets.UTF_8);
                        }
                        catch (final Throwable t) {
                            // On failure, closeFinally closes the stream, keeps the original error
                            // as primary with any close error suppressed into it, and rethrows. On
                            // success the stream is closed just below.
                            try {
                                throw t;
                            }
                            finally {
                                CloseableKt.closeFinally(openInputStream, t);
                            }
                        }
                        openInputStream.close();
                        if (!StringsKt.isBlank(text)) {
                            // Content URIs pass false here, so JSON is still detected from the URI
                            // path or the first character.
                            return this.parsePlaylist(text, false);
                        }
                        failState("File vuoto");
                    }
                    else {
                        failState("File non leggibile");
                    }
                }
                else {
                    failState("File locale senza contesto");
                }
            }
            else {
                if (StringsKt.startsWith(sourceUrl, "http://", false) || StringsKt.startsWith(sourceUrl, "https://", false)) {
                    final Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(sourceUrl);
                    final String username = this.username;
                    // Credentials are username:password encoded as ISO-8859-1 bytes and then
                    // Base64. For example, a and b give a:b, sent as "Basic YTpi".
                    if (!StringsKt.isBlank(username)) {
                        final Charset iso_8859_1 = StandardCharsets.ISO_8859_1;
                        final String credentials = username + ":" + this.password;
                        requestBuilder.header("Authorization", "Basic ".concat(ByteString.of(Objects.requireNonNull(credentials.getBytes(iso_8859_1))).base64()));
                    }
                    final Request request = requestBuilder.build();
                    final OkHttpClient httpClient = this.httpClient;
                    // execute() blocks the calling thread until the response headers arrive.
                    final Response response = httpClient.newCall(request).execute();
                    StaticCatalog result;
                    try {
                        // Any status outside 200..299 fails with its code, for example "Playlist
                        // HTTP 404". OkHttp follows redirects by default before this check.
                        if (!response.isSuccessful()) {
                            throw new IllegalStateException(("Playlist HTTP " + response.code()).toString());
                        }
                        final ResponseBody body = response.body();
                        String text;
                        if (body != null) {
                            text = body.string();
                        }
                        else {
                            text = null;
                        }
                        if (text == null) {
                            text = "";
                        }
                        if (StringsKt.isBlank(text)) {
                            throw new IllegalStateException("Playlist vuota");
                        }
                        // A Content-Type containing json in any case, such as application/json;
                        // charset=utf-8, forces the JSON parser. A missing header leaves detection
                        // to parsePlaylist.
                        String contentType = response.header("Content-Type");
                        if (contentType == null) {
                            contentType = "";
                        }
                        final String lowerCase = contentType.toLowerCase(Locale.ROOT);
                        result = this.parsePlaylist(text, StringsKt.contains(lowerCase, "json", false));
                    }
                    catch (final Throwable t2) {
                        // On failure the response is closed with the error kept as primary and
                        // then rethrown; on success it is closed after parsing.
                        try {
                            throw t2;
                        }
                        finally {
                            CloseableKt.closeFinally(response, t2);
                        }
                    }
                    response.close();
                    return result;
                }
                failArgument("Indirizzo playlist non valido");
            }
            return null;
        }
        catch (final Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * One category per distinct id, in first-seen order; a playlist category is named by its id.
     */
    public static ArrayList<CatalogCategory> categoriesOf(final List ids) {
        final ArrayList<CatalogCategory> categories = new ArrayList<>();
        // For example, the ids News, Sport, News give two categories: News, then Sport.
        for (final Object id : new LinkedHashSet<Object>(ids)) {
            categories.add(new CatalogCategory((String) id, (String) id));
        }
        return categories;
    }

    /**
     * The file extension of the stream address (path only, lower case), or "" when it has none.
     */
    public static String extensionOf(final String url) {
        final String query = StringsKt.substringBefore(url, '?', url);
        final String path = StringsKt.substringBefore(query, '#', query);
        // With no slash, lastIndexOf returns -1, so the whole string is treated as the file name.
        final String file = path.substring(path.lastIndexOf('/') + 1);
        final int dot = file.lastIndexOf('.');
        return dot < 0 ? "" : file.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    // The library's outlined throw helpers: each always throws, so the code after a call is never
    // reached.
    private static void failState(final String message) {
        throw new IllegalStateException(message);
    }

    private static void failArgument(final String message) {
        throw new IllegalArgumentException(message);
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
