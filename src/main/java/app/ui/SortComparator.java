package app.ui;

import java.util.Comparator;
import java.util.Map;

/**
 * Mode 0 orders RigaOraInTv items by their channel's value in the map. Channels not in the map take
 * Integer.MAX_VALUE. Any other mode orders by the value ChannelMapper gives for each item.
 */
public final class SortComparator implements Comparator {
    public final int mode;
    public final Object data;

    public SortComparator(int i, Object obj) {
        this.mode = i;
        this.data = obj;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                RigaOraInTv oraInTvRow = (RigaOraInTv) obj;
                Map map = (Map) this.data;
                Integer num = (Integer) map.get(oraInTvRow.getIdCanale());
                int intValue = num != null ? num.intValue() : Integer.MAX_VALUE;
                Integer num2 = (Integer) map.get(((RigaOraInTv) obj2).getIdCanale());
                return Integer.compare(intValue, num2 != null ? num2.intValue() : Integer.MAX_VALUE);
            default:
                ChannelMapper channelMapper = (ChannelMapper) this.data;
                // descending order: the second item is compared first
                return kotlin.comparisons.ComparisonsKt.compareValues((Comparable) channelMapper.invoke(obj2), (Comparable) channelMapper.invoke(obj));
        }
    }
}
