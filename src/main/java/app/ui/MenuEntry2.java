/*
 * Menu row value holding a title, a state text and the Function0 to run for the entry. Equality
 * and hash include the action, so entries with the same text but different action instances are
 * unequal unless the action type defines its own equals.
 */
package app.ui;

import kotlin.jvm.functions.Function0;

public final class MenuEntry2 {
    public final String title;
    public final String state;
    public final Function0 action;

    /**
     * Nothing is checked here. A null field makes hashCode throw, and equals throws when this
     * entry holds the null.
     */
    public MenuEntry2(String title, String state, Function0 action) {
        this.title = title;
        this.state = state;
        this.action = action;
    }

    public String toString() {
        String title = this.title;
        String state = this.state;
        Function0 action = this.action;
        StringBuilder builder = new StringBuilder("Voce(titolo=");
        builder.append(title);
        builder.append(", stato=");
        builder.append(state);
        builder.append(", azione=");
        builder.append(action);
        builder.append(")");
        return builder.toString();
    }

    public int hashCode() {
        // Folds title and state with 31, multiplies by 31 again, then adds the action hash:
        // (title*31 + state)*31 + action.
        return this.action.hashCode() + (this.title.hashCode() * 31 + this.state.hashCode()) * 31;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        boolean equal = false;
        if (other instanceof MenuEntry2) {
            MenuEntry2 entry = (MenuEntry2) other;
            equal = this.title.equals(entry.title) && this.state.equals(entry.state) && this.action.equals(entry.action);
        }
        return equal;
    }
}
