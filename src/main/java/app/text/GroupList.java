/*
 * Presents a match's capture groups as a read-only list. Index 0 is the whole match and groups 1
 * to groupCount follow, so for example a pattern with two groups gives size 3. Groups that took no
 * part in the match read as empty strings, never null.
 */
package app.text;

import kotlin.collections.AbstractList;

public final class GroupList extends AbstractList {

    public final MatchResult matchResult;

    public GroupList(MatchResult matchResult) {
        this.matchResult = matchResult;
    }

    @Override
    public final boolean contains(Object obj) {
        // Non-string arguments are answered here, because no element of the list is ever anything
        // but a string.
        if (!(obj instanceof String)) {
            return false;
        }
        return super.contains((String) obj);
    }

    @Override
    public final int getSize() {
        return this.matchResult.matcher.groupCount() + 1;
    }

    @Override
    public final Object get(int groupIndex) {
        String group = this.matchResult.matcher.group(groupIndex);
        return group == null ? "" : group;
    }

    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof String)) {
            return -1;
        }
        return super.indexOf((String) obj);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof String)) {
            return -1;
        }
        return super.lastIndexOf((String) obj);
    }
}
