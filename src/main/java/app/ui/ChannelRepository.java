package app.ui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Source of a provider's catalogue: guide address, connection check, categories and titles. The
 * three title methods keep the entries whose category id is a key of the given map.
 */
public interface ChannelRepository {
    String epgUrl();

    boolean checkConnection();

    ProviderCapabilities capabilities();

    List<CatalogTitle> seriesTitles(LinkedHashMap<String, ?> categories);

    List<CatalogCategory> channelCategories();

    List<CatalogCategory> movieCategories();

    ArrayList<CatalogTitle> movieTitles(LinkedHashMap<String, ?> categories);

    ArrayList<LiveChannel> liveChannels(LinkedHashMap<String, ?> categories);

    List<CatalogCategory> seriesCategories();
}
