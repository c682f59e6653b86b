/*
 * Repository that answers catalogue queries by building a provider API URL with
 * IptvProviderClient, fetching the JSON and handing it to a parser chosen per call. Category lists
 * and the connection check use a FieldMapper with a numeric mode. Title lists use StreamListParser
 * keyed by series_id or stream_id, and live channels use ChannelMapper. Movie and live results are
 * copied into new objects, so a blank stream URL is replaced by one the client builds. The EPG
 * address is only built, not fetched.
 */
package app.ui;

import app.iptv.provider.IptvProviderClient;
import app.mapper.FieldMapper;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class XtreamApiImpl implements ChannelRepository {
    /**
     * Shared by every call; all URLs and the username and password come from it.
     */
    public final IptvProviderClient client;
    /**
     * Created once in the constructor. capabilities hands out this same instance for the life of
     * the repository.
     */
    public final ProviderCapabilities capabilities;

    public XtreamApiImpl(IptvProviderClient client) {
        this.client = client;
        this.capabilities = new ProviderCapabilities();
    }

    @Override
    public final List channelCategories() {
        IptvProviderClient client = this.client;
        // The second FieldMapper argument selects the parsing: 15 is used only here, while movie
        // and series categories both use 16.
        return (List) client.fetchJson(client.buildApiUrl("get_live_categories"), new FieldMapper(client, 15));
    }

    @Override
    public final List seriesTitles(LinkedHashMap params) {
        IptvProviderClient client = this.client;
        // params is passed to the parser unchanged, and series entries are returned as parsed,
        // with no stream URL filled in.
        return (List) client.fetchJson(client.buildApiUrl("get_series"), new StreamListParser("series_id", client, params));
    }

    @Override
    public final List seriesCategories() {
        IptvProviderClient client = this.client;
        return (List) client.fetchJson(client.buildApiUrl("get_series_categories"), new FieldMapper(client, 16));
    }

    @Override
    public final ArrayList movieTitles(LinkedHashMap params) {
        IptvProviderClient client = this.client;
        List list = (List) client.fetchJson(client.buildApiUrl("get_vod_streams"), new StreamListParser("stream_id", client, params));
        // Sized to the parsed list; each input title yields one output title, in the same order.
        ArrayList result = new ArrayList(list.size());
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            CatalogTitle catalogTitle = (CatalogTitle) iterator.next();
            String streamUrl = catalogTitle.streamUrl;
            String extension = catalogTitle.extension;
            // Titles without a stream URL get one built from their id and extension.
            if (StringsKt.isBlank(streamUrl)) {
                // A URL made only of whitespace also counts as blank and is replaced.
                streamUrl = client.buildMovieUrl(catalogTitle.titleId, extension);
            }
            int titleId = catalogTitle.titleId;
            String name = catalogTitle.name;
            String cover = catalogTitle.cover;
            String categoryId = catalogTitle.categoryId;
            String rating = catalogTitle.rating;
            // A new CatalogTitle is built instead of changing the parsed one, and every field
            // other than the URL is copied as is.
            result.add(new CatalogTitle(titleId, name, cover, categoryId, extension, rating, catalogTitle.addedAt, streamUrl));
        }
        return result;
    }

    @Override
    public final ArrayList liveChannels(LinkedHashMap params) {
        IptvProviderClient client = this.client;
        List list = (List) client.fetchJson(client.buildApiUrl("get_live_streams"), new ChannelMapper(client, params));
        ArrayList result = new ArrayList(list.size());
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            LiveChannel liveChannel = (LiveChannel) iterator.next();
            String streamUrl = liveChannel.streamUrl;
            // Channels without a stream URL get one built from their id.
            if (StringsKt.isBlank(streamUrl)) {
                // Builds the TS live URL; the channel's other fields, including number and
                // archiveDays, are copied unchanged.
                streamUrl = client.buildLiveTsUrl(liveChannel.id);
            }
            int id = liveChannel.id;
            String name = liveChannel.name;
            String logo = liveChannel.logo;
            String categoryId = liveChannel.categoryId;
            String epgId = liveChannel.epgId;
            result.add(new LiveChannel(id, name, logo, categoryId, epgId, liveChannel.number, streamUrl, liveChannel.archiveDays));
        }
        return result;
    }

    @Override
    public final String epgUrl() {
        List path = CollectionsKt.listOf("xmltv.php");
        Pair[] pairs = new Pair[2];
        IptvProviderClient client = this.client;
        pairs[0] = new Pair("username", (String) client.username);
        pairs[1] = new Pair("password", (String) client.password);
        // LinkedHashMap keeps username before password when iterated.
        Map query = new LinkedHashMap<>();
        for (int i = 0; i < 2; i++) {
            Pair pair = pairs[i];
            query.put(pair.getFirst(), pair.getSecond());
        }
        // Only builds the address; no request is made here.
        return client.buildUrl(path, query);
    }

    @Override
    public final List movieCategories() {
        IptvProviderClient client = this.client;
        return (List) client.fetchJson(client.buildApiUrl("get_vod_categories"), new FieldMapper(client, 16));
    }

    @Override
    public final boolean checkConnection() {
        List path = CollectionsKt.listOf("player_api.php");
        Pair[] pairs = new Pair[2];
        IptvProviderClient client = this.client;
        pairs[0] = new Pair("username", (String) client.username);
        pairs[1] = new Pair("password", (String) client.password);
        Map query = new LinkedHashMap<>();
        for (int i = 0; i < 2; i++) {
            Pair pair = pairs[i];
            query.put(pair.getFirst(), pair.getSecond());
        }
        // Calls player_api.php with only the credentials and unboxes the parser's Boolean, so a
        // null result would throw NullPointerException.
        return ((Boolean) client.fetchJson(client.buildUrl(path, query), new FieldMapper(client, 19))).booleanValue();
    }

    @Override
    public final ProviderCapabilities capabilities() {
        return this.capabilities;
    }
}
