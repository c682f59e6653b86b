package app.ui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Source of title, channels, genres and programs. The three filter methods take a LinkedHashMap.
 */
public interface ChannelRepository {
    String getTitle();

    boolean isEnabled();

    ProviderCapabilities getSettings();

    List<CatalogTitle> filterChannels(LinkedHashMap<String, ?> linkedMap);

    List<CatalogCategory> getChannels();

    List<CatalogCategory> getGenres();

    ArrayList<CatalogTitle> filterPrograms(LinkedHashMap<String, ?> linkedMap);

    ArrayList<LiveChannel> filterSchedule(LinkedHashMap<String, ?> linkedMap);

    List<CatalogCategory> getPrograms();
}
