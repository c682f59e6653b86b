/*
 * Holds three fixed sets filled once when the class loads: upper-case region names, upper-case
 * adult-content keywords, and a set of Character values used as title separators.
 */
package app.ui;

import kotlin.collections.ArraysKt;

import java.util.Set;

public abstract class CategoryFilters {
    public static final Set blockedRegions;
    public static final Set adultKeywords;
    public static final Set titleSeparators;

    static {
        blockedRegions = ArraysKt.toSet(new String[]{"ASIA", "AFRICA"});
        adultKeywords = ArraysKt.toSet(new String[]{"18+", "ADULT", "ADULTS", "XXX", "EROTIC", "EROTICA", "PORN", "PORNO"});
        titleSeparators = ArraysKt.toSet(new Character[]{'-', '|', ':', '.', ')', ']', '}', '>', '\u00b7', '\u2014', '\u2013', '/', '\\'});
    }
}
