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

    ProviderInfo getInfo();

    List filterChannels(LinkedHashMap linkedMap);

    List getChannels();

    List getGenres();

    ArrayList filterPrograms(LinkedHashMap linkedMap);

    ArrayList filterSchedule(LinkedHashMap linkedMap);

    List getProgramsList();
}
