package app.ui;

import app.collections.SetUtils;

import java.util.Set;

/**
 * Fixed filter sets, built once when the class loads and shared by all callers. All keyword
 * entries are upper case.
 */
public abstract class CategoryFilters {
    public static final Set blockedRegions;
    public static final Set adultKeywords;
    public static final Set titleSeparators;

    static {
        blockedRegions = SetUtils.of(new String[]{"ASIA", "AFRICA"});
        adultKeywords = SetUtils.of(new String[]{"18+", "ADULT", "ADULTS", "XXX", "EROTIC", "EROTICA", "PORN", "PORNO"});
        titleSeparators = SetUtils.of(new Character[]{'-', '|', ':', '.', ')', ']', '}', '>', '\u00b7', '\u2014', '\u2013', '/', '\\'});
    }
}
