/*
 * Immutable value made of a code, a name and an active flag; equality and hashing use all three
 * fields.
 */
package app.ui;

public final class MenuEntry {
    public final boolean active;
    public final String code;
    public final String name;

    public MenuEntry(final String code, final String name, final boolean active) {
        this.code = code;
        this.name = name;
        this.active = active;
    }

    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof MenuEntry)) return false;

        final MenuEntry that = (MenuEntry) o;

        // Both code and name are dereferenced, so a null in either makes equals and hashCode throw
        // NullPointerException.
        return code.equals(that.code) && name.equals(that.name) && active == that.active;
    }

    public int hashCode() {
        // The hash is computed as (code hash × 31 + name hash) × 31 + the active flag's hash.
        int result = code.hashCode() * 31;
        result = (result + name.hashCode()) * 31;
        return Boolean.hashCode(active) + result;
    }

    public String toString() {
        return "Voce(codice=" + code + ", nome=" + name + ", attiva=" + active + ")";
    }
}
