/*
 * Wraps a compiled java.util.regex Pattern. One constructor compiles the pattern as given and the
 * other always compiles it case-insensitively. findAll builds a lazy sequence whose first element
 * comes from a kind-0 DeferredAction and whose later elements come from the function that
 * MatchNextFunction.Companion.getNEXT returns. replace runs Matcher.replaceAll over the whole
 * input.
 */
package app.text;

import java.io.Serializable;
import java.util.regex.Pattern;

import kotlin.sequences.Sequence;

public final class Regex implements Serializable {

    public final Pattern pattern;

    public Regex(String pattern) {
        // An invalid pattern throws PatternSyntaxException here, when the object is built.
        Pattern patternCompile = Pattern.compile(pattern);
        patternCompile.getClass();
        this.pattern = patternCompile;
    }

    /** Always compiles with CASE_INSENSITIVE | UNICODE_CASE; the option value is not read. */
    public Regex(String pattern, int option) {
        Pattern patternCompile = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        patternCompile.getClass();
        this.pattern = patternCompile;
    }

    /**
     * The search always starts at index 0 of input.
     */
    public static Sequence findAll(Regex regex, String input) {
        // A null regex throws NullPointerException before any work is done.
        regex.getClass();
        if (0 >= 0 && 0 <= input.length()) {
            // Nothing is matched until the sequence is iterated.
            return kotlin.sequences.SequencesKt.<MatchResult>generateSequence((kotlin.jvm.functions.Function0) new DeferredAction(regex, 0, input), (kotlin.jvm.functions.Function1) MatchNextFunction.Companion.getNEXT());
        }

        throw new IndexOutOfBoundsException("Start index out of bounds: " + 0 + ", input length: " + input.length());
    }

    public final String replace(String input, String replacement) {
        // A null input throws NullPointerException here.
        input.getClass();
        // $ and \ in replacement act as group references and escapes, not literal text.
        String strReplaceAll = this.pattern.matcher(input).replaceAll(replacement);
        strReplaceAll.getClass();
        return strReplaceAll;
    }

    @Override
    public final String toString() {
        String string = this.pattern.toString();
        string.getClass();
        return string;
    }
}
