package app.mapper;

import kotlin.Pair;
import kotlin.jvm.functions.Function2;

/**
 * The ranges of input between delimiters (as kotlin.text.DelimitedRangesSequence, which is private
 * to the Kotlin library): getNextMatch gets the input and the index to search from, and returns
 * the next delimiter as a Pair of its index and length, or null when there is none.
 */
public final class SequenceSource {
    public final CharSequence input;
    public final Function2<CharSequence, Integer, Pair<Integer, Integer>> getNextMatch;

    public SequenceSource(CharSequence input, Function2<CharSequence, Integer, Pair<Integer, Integer>> getNextMatch) {
        this.input = input;
        this.getNextMatch = getNextMatch;
    }
}
