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

    public SortComparator(int mode, Object data) {
        this.mode = mode;
        this.data = data;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (this.mode) {
            case 0:
                RigaOraInTv firstRow = (RigaOraInTv) first;
                Map order = (Map) this.data;
                Integer firstOrder = (Integer) order.get(firstRow.getIdCanale());
                int firstPosition = firstOrder != null ? firstOrder.intValue() : Integer.MAX_VALUE;
                Integer secondOrder = (Integer) order.get(((RigaOraInTv) second).getIdCanale());
                return Integer.compare(firstPosition, secondOrder != null ? secondOrder.intValue() : Integer.MAX_VALUE);
            default:
                ChannelMapper channelMapper = (ChannelMapper) this.data;
                // descending order: the second item is compared first
                return kotlin.comparisons.ComparisonsKt.compareValues((Comparable) channelMapper.invoke(second), (Comparable) channelMapper.invoke(first));
        }
    }
}
