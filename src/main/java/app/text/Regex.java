package app.text;

import java.io.Serializable;
import java.util.regex.Pattern;

import kotlin.sequences.Sequence;

public final class Regex implements Serializable {

    public final Pattern pattern;

    public Regex(String str) {
        // Throws PatternSyntaxException on an invalid pattern.
        Pattern patternCompile = Pattern.compile(str);
        patternCompile.getClass();
        this.pattern = patternCompile;
    }

    /** Always compiles with CASE_INSENSITIVE | UNICODE_CASE; the option value is not read. */
    public Regex(String str, int option) {
        Pattern patternCompile = Pattern.compile(str, 66);
        patternCompile.getClass();
        this.pattern = patternCompile;
    }

    /**
     * The search always starts at index 0 of str.
     */
    public static Sequence findAll(Regex regex, String str) {
        regex.getClass();
        if (0 >= 0 && 0 <= str.length()) {
            return kotlin.sequences.SequencesKt.<MatchResult>generateSequence((kotlin.jvm.functions.Function0) new DeferredAction(regex, 0, str), (kotlin.jvm.functions.Function1) MatchNextFunction.Companion.getNEXT());
        }

        throw new IndexOutOfBoundsException("Start index out of bounds: " + 0 + ", input length: " + str.length());
    }

    public final String replace(String str, String str2) {
        str.getClass();
        // $ and \ in str2 act as group references and escapes, not literal text.
        String strReplaceAll = this.pattern.matcher(str).replaceAll(str2);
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
