package app.ui;

import java.util.Comparator;

/** Orders strings from the longest to the shortest. */
public final class LengthComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        // The arguments are swapped, o2 before o1, so longer strings come first. A non-String
        // argument throws ClassCastException.
        return kotlin.comparisons.ComparisonsKt.compareValues(((String) o2).length(), ((String) o1).length());
    }
}
