/*
 * Pairs a Matcher with the string it searched; the constructor leaves matchResultGroups unset.
 */
package app.text;

import java.util.regex.Matcher;

public final class MatchResult {
    public final String input;
    public GroupList matchResultGroups;
    public final Matcher matcher;

    public MatchResult(Matcher matcher, String input) {
        this.matcher = matcher;
        this.input = input;
    }
}
