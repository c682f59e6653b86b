/*
 * Represents the SwitchResult that asks for a switch to the source at indice, as returned by
 * UniqueIndexPicker.nextAction. Two instances are equal exactly when their indices match, and the
 * hash is the index's own hash.
 */
package app.ui;

public final class SwitchSource implements SwitchResult {
    public final int indice;

    public SwitchSource(int indice) {
        this.indice = indice;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SwitchSource)) {
            return false;
        }
        return this.indice == ((SwitchSource) obj).indice;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.indice);
    }

    @Override
    public final String toString() {
        return "SwitchSource(index=" + this.indice + ")";
    }
}
