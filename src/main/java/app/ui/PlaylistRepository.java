package app.ui;

import android.content.Context;
import android.net.Uri;

import app.bytes.EncodedBytes;
import app.chars.CharUtils;
import app.check.Intrinsics;
import app.collections.ArrayUtils2;
import app.collections.CollectionUtils;
import app.collections.EmptyTrackGroup;
import app.collections.ListUtils;
import app.connection.HttpCall;
import app.core.Failure;
import app.decoding.JsonDecoder;
import app.decoding.JsonMode;
import app.http.HttpConfig;
import app.http.HttpConfigBuilder;
import app.http.HttpResponse;
import app.http.ResponseBody;
import app.json.JsonArray;
import app.json.JsonElement;
import app.json.JsonElementSerializer;
import app.json.JsonKeys;
import app.json.JsonNull;
import app.json.JsonObject;
import app.json.JsonParserType;
import app.json.JsonString;
import app.lexer.JsonTreeReader;
import app.request.HttpRequest;
import app.streams.PinGate;
import app.text.LineIterator;
import app.text.NumberParser;
import app.text.Regex;
import app.text.StringUtils;
import app.text.StringUtils2;
import app.text.TextEncodings;
import app.web.RequestBuilder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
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

public final class PlaylistRepository implements ChannelRepository {
    public final String sourceUrl;

    public final String epgUrlSource;

    public final String username;

    public final String password;

    public final Context context;

    public final ProviderCapabilities epgSource;

    public final HttpConfig httpClient;

    public volatile StaticCatalog playlistCache;

    /**
     * Nothing is fetched here. The first call that needs the catalog triggers the load.
     */
    public PlaylistRepository(final String sourceUrl, final String epgUrlSource, final String username, final String password, Context context) {
        this.sourceUrl = sourceUrl;
        this.epgUrlSource = epgUrlSource;
        this.username = username;
        this.password = password;
        this.context = context;
        final HttpConfigBuilder httpConfigBuilder = new HttpConfigBuilder();
        // This one HttpConfig is shared by every request the repository makes.
        httpConfigBuilder.connectTimeout(20L);
        httpConfigBuilder.readTimeout(120L);
        this.httpClient = new HttpConfig(httpConfigBuilder);
        this.epgSource = new ProviderCapabilities();
    }

    @Override
    public final List getChannels() {
        return getPlaylist().liveCategories;
    }

    @Override
    public final List filterChannels(final LinkedHashMap linkedHashMap) {
        // Keeps the series whose categoryId is a key of the map. The map's values are ignored and
        // source order is kept. Returns a new list, empty when nothing matches.
        final ArrayList<CatalogTitle> series = getPlaylist().series;
        final ArrayList list = new ArrayList();
        for (final CatalogTitle catalogTitle : series) {
            if (linkedHashMap.containsKey(catalogTitle.categoryId)) {
                list.add(catalogTitle);
            }
        }
        return list;
    }

    @Override
    public final List getPrograms() {
        return getPlaylist().seriesCategories;
    }

    @Override
    public final ArrayList filterPrograms(final LinkedHashMap linkedHashMap) {
        // Applies the same key test as filterChannels, but to movies.
        final ArrayList<CatalogTitle> movies = getPlaylist().movies;
        final ArrayList arrayList = new ArrayList();
        for (final CatalogTitle catalogTitle : movies) {
            if (linkedHashMap.containsKey(catalogTitle.categoryId)) {
                arrayList.add(catalogTitle);
            }
        }
        return arrayList;
    }

    @Override
    public final ArrayList filterSchedule(final LinkedHashMap linkedHashMap) {
        // Applies the same key test, but to live channels.
        final ArrayList<LiveChannel> live = getPlaylist().live;
        final ArrayList arrayList = new ArrayList();
        for (final LiveChannel liveChannel : live) {
            if (linkedHashMap.containsKey(liveChannel.categoryId)) {
                arrayList.add(liveChannel);
            }
        }
        return arrayList;
    }

    @Override
    public final String getTitle() {
        // A non-blank explicit EPG address wins. Only when it is blank is the catalog loaded for
        // the playlist's own epgUrl. A blank result is returned as null, never as an empty string.
        String value = StringUtils.trim(this.epgUrlSource).toString();
        if (StringUtils.isBlank(value)) {
            value = getPlaylist().epgUrl;
            if (value == null) {
                value = "";
            }
        }
        return StringUtils.isBlank(value) ? null : value;
    }

    @Override
    public final List getGenres() {
        return getPlaylist().movieCategories;
    }

    @Override
    public final boolean isEnabled() {
        Object result;
        try {
            // Any failure while loading, including network or parse errors, gives false instead of
            // propagating. The result is true once at least one of live, movies or series has an
            // item.
            final StaticCatalog playlist = getPlaylist();
            result = !playlist.live.isEmpty() || !playlist.movies.isEmpty() || !playlist.series.isEmpty();
        }
        catch (final Throwable t) {
            result = new Failure(t);
        }
        return (Boolean) (result instanceof Failure ? Boolean.FALSE : result);
    }

    @Override
    public final ProviderCapabilities getSettings() {
        return this.epgSource;
    }

    public final StaticCatalog getPlaylist() {
        StaticCatalog playlistCache;
        // The volatile read lets callers skip the lock once the catalog is loaded. The second read
        // inside the lock stops two threads from both loading it. If loadPlaylist throws, nothing
        // is cached, so the next call retries.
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
            if (!CharUtils.isWhitespace(content.charAt(index))) {
                trimmed = content.subSequence(index, content.length());
                break;
            }
            ++index;
        }
        final String string = trimmed.toString();
        if (!isJson && !StringUtils2.endsWith(StringUtils.substringBefore(this.sourceUrl, '?'), ".json", true) && !StringUtils.startsWith(string, '{') && !StringUtils.startsWith(string, '[')) {
            final Regex attributePattern = M3uAttributes.PATTERN;
            final ArrayList entries = new ArrayList<>();
            final LineIterator lines = new LineIterator(content);
            M3uEntry pending = null;
            String epgUrl = null;
            boolean hlsOnly = false;
            while (lines.hasNext()) {
                final String line = StringUtils.trim((String) lines.next()).toString();
                // A later #EXTM3U line overwrites the EPG address from an earlier one. x-tvg-url
                // is preferred over url-tvg.
                if (StringUtils2.startsWith(line, "#EXTM3U", true)) {
                    epgUrl = (String) M3uAttributes.parse(line).get("x-tvg-url");
                    if (epgUrl == null) {
                        epgUrl = (String) M3uAttributes.parse(line).get("url-tvg");
                    }
                }
                else if (StringUtils2.startsWith(line, "#EXT-X-", true)) {
                    // HLS tags only matter if no channel entries are found. In that case the whole
                    // input is rejected below.
                    hlsOnly = true;
                }
                else if (StringUtils2.startsWith(line, "#EXTINF:", true)) {
                    final LinkedHashMap attributes = M3uAttributes.parse(line);
                    String title = (String) attributes.get("tvg-name");
                    if (title == null) {
                        title = "";
                    }
                    // Text after the comma replaces tvg-name as the title. When that text is
                    // blank, tvg-name is used again, then a placeholder title.
                    int comma = StringUtils.indexOf(line, ',', 0, 6);
                    if (comma != -1) {
                        comma++;
                        title = line.substring(comma, line.length());
                    }
                    String name = StringUtils.trim(title).toString();
                    if (StringUtils.isBlank(name)) {
                        name = (String) attributes.get("tvg-name");
                        if (name == null) {
                            name = "";
                        }
                    }
                    final String displayName = StringUtils.isBlank(name) ? "Senza titolo" : name;
                    final String logoAttribute = (String) attributes.get("tvg-logo");
                    final String logo = logoAttribute == null ? "" : logoAttribute;
                    final String groupAttribute = (String) attributes.get("group-title");
                    final String group = groupAttribute == null ? "" : groupAttribute;
                    final String tvgIdAttribute = (String) attributes.get("tvg-id");
                    final String tvgId = tvgIdAttribute == null ? "" : tvgIdAttribute;
                    // tvg-chno is preferred over channel-number. A missing or non-numeric value
                    // gives 0.
                    String number = (String) attributes.get("tvg-chno");
                    if (number == null) {
                        number = (String) attributes.get("channel-number");
                    }
                    Integer parsedNumber;
                    int channelNumber;
                    if (number != null && (parsedNumber = NumberParser.toIntOrNull(number)) != null) {
                        channelNumber = parsedNumber;
                    }
                    else {
                        channelNumber = 0;
                    }
                    final String typeAttribute = (String) attributes.get("type");
                    String type;
                    if (typeAttribute != null) {
                        // Lower-casing with Locale.ROOT keeps the later "movie"/"series"
                        // comparison independent of the device language.
                        type = typeAttribute.toLowerCase(Locale.ROOT);
                    }
                    else {
                        type = null;
                    }
                    pending = new M3uEntry(displayName, logo, group, tvgId, channelNumber, type, "");
                }
                else if (line.length() > 0 && !StringUtils2.startsWith(line, "#", false) && pending != null) {
                    entries.add(new M3uEntry(pending.title, pending.logo, pending.group, pending.tvgId, pending.number, pending.type, line));
                    pending = null;
                }
            }
            if (hlsOnly && entries.isEmpty()) {
                throw new InvalidInputException("L'indirizzo e' un singolo flusso HLS, non una playlist di canali");
            }
            final Set set = new LinkedHashSet<>();
            final ArrayList live = new ArrayList<>();
            final ArrayList movies = new ArrayList<>();
            final ArrayList series = new ArrayList<>();
            for (final Object o : entries) {
                final M3uEntry entry = (M3uEntry) o;
                String type = entry.type;
                final String logo = entry.logo;
                final String title = entry.title;
                final String url = entry.url;
                String group = entry.group;
                // Without a type attribute, the kind is guessed from the URL and the group, with
                // the movie checks first. For example, group "Film serie" gives movie. An explicit
                // type other than "movie" or "series" always lands in live.
                if (type == null) {
                    final String haystack = (url + " " + group).toLowerCase(Locale.ROOT);
                    if (!StringUtils.contains(haystack, "/movie/", false) && !StringUtils.contains(haystack, " film", false) && !StringUtils2.startsWith(haystack, "film", false)) {
                        if (!StringUtils.contains(haystack, "/series/", false) && !StringUtils.contains(haystack, " serie", false)
                                && !StringUtils.contains(haystack, "series", false)) {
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
                // Blank groups are filled in per kind, so every item has a category.
                if (StringUtils.isBlank(group)) {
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
                // The mask clears the sign bit, and with the zero bump ids fall in
                // 1..Integer.MAX_VALUE. For example, a hash of -5 becomes 2147483643. The set
                // spans all three lists, so ids are unique across live, movies and series, and a
                // repeated URL gets the next free id.
                if (id == 0) {
                    id = 1;
                }
                // Wraps from Integer.MAX_VALUE to 1, skipping 0.
                while (!set.add(id)) {
                    if (id == Integer.MAX_VALUE) {
                        id = 1;
                    }
                    else {
                        ++id;
                    }
                }
                if (type.equals("movie")) {
                    movies.add(new CatalogTitle(id, title, logo, group, com.bumptech.glide.c_2.b(url), null, 0L, url, 96));
                }
                else if (type.equals("series")) {
                    series.add(new CatalogTitle(id, title, logo, group, com.bumptech.glide.c_2.b(url), null, 0L, url, 96));
                }
                else {
                    live.add(new LiveChannel(id, title, logo, group, entry.tvgId, entry.number, url, 0, 128));
                }
            }
            // Each kind gets its own category list, derived from its items' categoryId values in
            // item order.
            final ArrayList liveCategoryIds = new ArrayList<>(CollectionUtils.sizeOrDefault(live, 10));
            for (final Object o : live) {
                liveCategoryIds.add(((LiveChannel) o).categoryId);
            }
            final ArrayList liveCategories = com.bumptech.glide.c_2.a(liveCategoryIds);
            final ArrayList movieCategoryIds = new ArrayList<>(CollectionUtils.sizeOrDefault(movies, 10));
            for (final Object o : movies) {
                movieCategoryIds.add(((CatalogTitle) o).categoryId);
            }
            final ArrayList movieCategories = com.bumptech.glide.c_2.a(movieCategoryIds);
            final ArrayList seriesCategoryIds = new ArrayList<>(CollectionUtils.sizeOrDefault(series, 10));
            for (final Object o : series) {
                seriesCategoryIds.add(((CatalogTitle) o).categoryId);
            }
            final ArrayList seriesCategories = com.bumptech.glide.c_2.a(seriesCategoryIds);
            // epgUrl stays null when no #EXTM3U line carried one.
            return new StaticCatalog(liveCategories, live, movieCategories, movies, seriesCategories, series, epgUrl);
        }
        final JsonParserType json = JsonFieldLookup.prettyPrinter;
        final JsonElementSerializer serializer = JsonElementSerializer.INSTANCE;
        final JsonTreeReader jsonTreeReader = new JsonTreeReader(content);
        // The whole text must be a single JSON value. Anything after it fails, and the message
        // shows the offending character.
        final Object decoded = new JsonDecoder(json, JsonMode.OBJ, jsonTreeReader, JsonElementSerializer.descriptor).decode(serializer);
        if (jsonTreeReader.consumeNextToken() != 10) {
            JsonTreeReader.fail(jsonTreeReader, "Expected EOF after parsing, but had " + content.charAt(jsonTreeReader.position - 1) + " instead", 0, 6);
            throw null;
        }
        final JsonElement nonStrict = (JsonElement) decoded;
        final boolean isObject = nonStrict instanceof JsonObject;
        JsonObject jsonObject;
        if (isObject) {
            jsonObject = (JsonObject) nonStrict;
        }
        else {
            jsonObject = null;
        }
        String s3;
        if (jsonObject != null) {
            // The EPG address comes only from a top-level object's "epg" field. A top-level array
            // has none.
            s3 = JsonFieldLookup.firstStringOf(jsonObject, "epg");
        }
        else {
            s3 = null;
        }
        List list;
        // For a top-level array, elements that are not objects are skipped.
        if (nonStrict instanceof JsonArray) {
            final Iterable iterable = (Iterable) nonStrict;
            final ArrayList list2 = new ArrayList();
            list = list2;
            for (final JsonElement jsonElement : (Iterable<JsonElement>) iterable) {
                JsonObject jsonObject2;
                if (jsonElement instanceof JsonObject) {
                    jsonObject2 = (JsonObject) jsonElement;
                }
                else {
                    jsonObject2 = null;
                }
                if (jsonObject2 != null) {
                    list2.add(jsonObject2);
                }
            }
        }
        else {
            final EmptyTrackGroup f = EmptyTrackGroup.INSTANCE;
            if (isObject) {
                // items of each section get tagged with the section name under "_section"
                final Iterable sections = ArrayUtils2.listOf(new String[]{"live", "movies", "series"});
                final ArrayList list3 = new ArrayList();
                for (final String section : (Iterable<String>) sections) {
                    final Object value = ((JsonObject) nonStrict).get(section);
                    Iterable iterable2;
                    if (value instanceof JsonArray) {
                        iterable2 = (JsonArray) value;
                    }
                    else {
                        iterable2 = null;
                    }
                    if (iterable2 == null) {
                        iterable2 = f;
                    }
                    final ArrayList list4 = new ArrayList();
                    for (final JsonElement jsonElement2 : (Iterable<JsonElement>) iterable2) {
                        JsonObject jsonObject3;
                        if (jsonElement2 instanceof JsonObject) {
                            jsonObject3 = (JsonObject) jsonElement2;
                        }
                        else {
                            jsonObject3 = null;
                        }
                        JsonObject jsonObject5;
                        if (jsonObject3 != null) {
                            final Map map = new LinkedHashMap(jsonObject3);
                            final int marker = JsonKeys.marker;
                            map.put("_section", section == null ? JsonNull.INSTANCE : new JsonString(section, true));
                            jsonObject5 = new JsonObject(map);
                        }
                        else {
                            jsonObject5 = null;
                        }
                        if (jsonObject5 != null) {
                            list4.add(jsonObject5);
                        }
                    }
                    ListUtils.addAll(list4, list3);
                }
                list = list3;
            }
            else {
                // A top-level string, number or null yields no items and is rejected below.
                list = f;
            }
        }
        // Raised both for an empty container and when none of its elements is an object.
        if (list.isEmpty()) {
            throw new InvalidInputException("Il JSON non contiene elementi");
        }
        final Set set = new LinkedHashSet();
        final ArrayList list5 = new ArrayList();
        final ArrayList list6 = new ArrayList();
        final ArrayList list7 = new ArrayList();
        for (final JsonObject jsonObject6 : (List<JsonObject>) list) {
            // Items with no stream URL under any of these keys are dropped without error, so the
            // catalog can still end up empty.
            final String firstStringOf = JsonFieldLookup.firstStringOf(jsonObject6, "url", "stream_url", "streamUrl");
            if (StringUtils.isBlank(firstStringOf)) {
                continue;
            }
            String firstStringOf2 = JsonFieldLookup.firstStringOf(jsonObject6, "name", "title", "tvg-name");
            if (StringUtils.isBlank(firstStringOf2)) {
                firstStringOf2 = "Senza titolo";
            }
            String s6;
            if (StringUtils.isBlank(s6 = JsonFieldLookup.firstStringOf(jsonObject6, "group", "category", "group-title"))) {
                s6 = "Altro";
            }
            final Integer firstIntOf;
            int n2;
            // An explicit "id" is used as given and is not added to the set. Probing therefore
            // keeps derived ids apart only from each other.
            if ((firstIntOf = JsonFieldLookup.firstIntOf(jsonObject6, "id")) != null) {
                n2 = firstIntOf;
            }
            else {
                // id derived from the stream URL, probed upwards until unique
                n2 = firstStringOf.hashCode() & Integer.MAX_VALUE;
                if (n2 == 0) {
                    n2 = 1;
                }
                while (!set.add(n2)) {
                    if (n2 == Integer.MAX_VALUE) {
                        n2 = 1;
                    }
                    else {
                        ++n2;
                    }
                }
            }
            // An explicit "type" takes precedence over the section tag. Known aliases map to movie
            // or series, and a blank value falls back to the same URL-and-group guess as M3U. Any
            // other value is kept as is, and unless it is "movie" or "series" the item lands in
            // live.
            final String s7 = JsonFieldLookup.firstStringOf(jsonObject6, "type", "_section");
            final Locale locale = Locale.ROOT;
            String lowerCase = s7.toLowerCase(locale);
            switch (lowerCase) {
                case "movies":
                case "film":
                case "vod":
                    lowerCase = "movie";
                    break;
                case "series":
                case "serie":
                    lowerCase = "series";
                    break;
                default:
                    if (StringUtils.isBlank(lowerCase)) {
                        final String lowerCase2 = (firstStringOf + " " + s6).toLowerCase(locale);
                        if (StringUtils.contains(lowerCase2, "/movie/", false) || StringUtils.contains(lowerCase2, " film", false) || StringUtils2.startsWith(lowerCase2, "film", false)) {
                            lowerCase = "movie";
                            break;
                        }
                        if (StringUtils.contains(lowerCase2, "/series/", false) || StringUtils.contains(lowerCase2, " serie", false) || StringUtils.contains(lowerCase2, "series", false)) {
                            lowerCase = "series";
                            break;
                        }
                        lowerCase = "live";
                        break;
                    }
                    break;
            }
            final String logo = JsonFieldLookup.firstStringOf(jsonObject6, "logo", "cover", "icon", "tvg-logo");
            if (lowerCase.equals("movie")) {
                // The extension comes from the item when present, otherwise from the stream URL.
                String extension = JsonFieldLookup.firstStringOf(jsonObject6, "extension");
                if (StringUtils.isBlank(extension)) {
                    extension = com.bumptech.glide.c_2.b(firstStringOf);
                }
                final String rating = JsonFieldLookup.firstStringOf(jsonObject6, "rating");
                list6.add(new CatalogTitle(n2, firstStringOf2, logo, s6, extension, rating, 0L, firstStringOf, 64));
            }
            else if (lowerCase.equals("series")) {
                String extension = JsonFieldLookup.firstStringOf(jsonObject6, "extension");
                if (StringUtils.isBlank(extension)) {
                    extension = com.bumptech.glide.c_2.b(firstStringOf);
                }
                final String rating = JsonFieldLookup.firstStringOf(jsonObject6, "rating");
                list7.add(new CatalogTitle(n2, firstStringOf2, logo, s6, extension, rating, 0L, firstStringOf, 64));
            }
            else {
                final String firstStringOf3 = JsonFieldLookup.firstStringOf(jsonObject6, "epgId", "tvg-id");
                // A missing number gives 0.
                final Integer firstIntOf2 = JsonFieldLookup.firstIntOf(jsonObject6, "number", "channel-number");
                int intValue;
                if (firstIntOf2 != null) {
                    intValue = firstIntOf2;
                }
                else {
                    intValue = 0;
                }
                list5.add(new LiveChannel(n2, firstStringOf2, logo, s6, firstStringOf3, intValue, firstStringOf, 0, 128));
            }
        }
        // Categories are derived the same way as on the M3U path.
        final ArrayList list8 = new ArrayList(CollectionUtils.sizeOrDefault(list5, 10));
        for (final Object o : list5) {
            list8.add(((LiveChannel) o).categoryId);
        }
        final ArrayList a2 = com.bumptech.glide.c_2.a(list8);
        final ArrayList list9 = new ArrayList(CollectionUtils.sizeOrDefault(list6, 10));
        for (final Object o : list6) {
            list9.add(((CatalogTitle) o).categoryId);
        }
        final ArrayList a3 = com.bumptech.glide.c_2.a(list9);
        final ArrayList list10 = new ArrayList(CollectionUtils.sizeOrDefault(list7, 10));
        for (final Object o : list7) {
            list10.add(((CatalogTitle) o).categoryId);
        }
        final ArrayList a4 = com.bumptech.glide.c_2.a(list10);
        return new StaticCatalog(a2, list5, a3, list6, a4, list7, s3);
    }

    public final StaticCatalog loadPlaylist() {
        try {
            final String sourceUrl = this.sourceUrl;
            if (StringUtils2.startsWith(sourceUrl, "content://", false)) {
                final Context context = this.context;
                if (context != null) {
                    final InputStream openInputStream = context.getContentResolver().openInputStream(Uri.parse(sourceUrl));
                    if (openInputStream != null) {
                        String s2;
                        try {
                            // The buffer starts at 8192 bytes, or at the stream's available()
                            // estimate if larger. The bytes are decoded as UTF-8.
                            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(Math.max(8192, openInputStream.available()));
                            PinGate.copy(openInputStream, byteArrayOutputStream);
                            final byte[] byteArray = byteArrayOutputStream.toByteArray();
                            s2 = new String(byteArray, TextEncodings.UTF_8);
                        }
                        catch (final Throwable t) {
                            try {
                                throw t;
                            }
                            finally {
                                // Runs before a read error propagates. On success the stream is
                                // closed just after the try.
                                com.bumptech.glide.c_2.k(openInputStream, t);
                            }
                        }
                        openInputStream.close();
                        if (!StringUtils.isBlank(s2)) {
                            return this.parsePlaylist(s2, false);
                        }
                        Intrinsics.fail("File vuoto");
                    }
                    else {
                        Intrinsics.fail("File non leggibile");
                    }
                }
                else {
                    Intrinsics.fail("File locale senza contesto");
                }
            }
            else {
                // Any scheme other than these two is rejected as an invalid address.
                if (StringUtils2.startsWith(sourceUrl, "http://", false) || StringUtils2.startsWith(sourceUrl, "https://", false)) {
                    final RequestBuilder requestBuilder = new RequestBuilder();
                    requestBuilder.url(sourceUrl);
                    final String username = this.username;
                    // Basic auth is sent only when the username is non-blank. For example, "user"
                    // and "pw" give "Basic dXNlcjpwdw==".
                    if (!StringUtils.isBlank(username)) {
                        final Charset iso_8859_1 = StandardCharsets.ISO_8859_1;
                        final String credentials = username + ":" + this.password;
                        requestBuilder.header("Authorization", "Basic ".concat(new EncodedBytes(Objects.requireNonNull(credentials.getBytes(iso_8859_1))).base64()));
                    }
                    final HttpRequest request = requestBuilder.build();
                    final HttpConfig httpClient = this.httpClient;
                    final HttpResponse response = new HttpCall(httpClient, request).execute();
                    StaticCatalog result;
                    try {
                        // An unsuccessful status fails with its code in the message.
                        if (!response.isSuccessful()) {
                            throw new IllegalStateException(("Playlist HTTP " + response.code).toString());
                        }
                        final ResponseBody body = response.body;
                        String s4;
                        if (body != null) {
                            s4 = body.readText();
                        }
                        else {
                            s4 = null;
                        }
                        if (s4 == null) {
                            s4 = "";
                        }
                        // A missing body is treated like an empty one and rejected.
                        if (StringUtils.isBlank(s4)) {
                            throw new IllegalStateException("Playlist vuota");
                        }
                        String s = HttpResponse.header(response, "Content-Type");
                        if (s == null) {
                            s = "";
                        }
                        // A Content-Type containing "json", such as "application/json;
                        // charset=utf-8", forces JSON parsing. Otherwise the URL and the first
                        // character decide.
                        final String lowerCase = s.toLowerCase(Locale.ROOT);
                        result = this.parsePlaylist(s4, StringUtils.contains(lowerCase, "json", false));
                    }
                    catch (final Throwable t2) {
                        try {
                            throw t2;
                        }
                        finally {
                            com.bumptech.glide.c_2.k(response, t2);
                        }
                    }
                    response.close();
                    return result;
                }
                Intrinsics.failArgument("Indirizzo playlist non valido");
            }
            return null;
        }
        catch (final Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
