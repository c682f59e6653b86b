/*
 * Stateless marker: any two instances are equal, the hash is always 0, and the text always reports
 * problema=null.
 */
package app.ui;

public final class FinishedState implements Marker {
    @Override
    public final boolean equals(Object obj) {
        return this == obj || obj instanceof FinishedState;
    }

    @Override
    public final int hashCode() {
        return 0;
    }

    @Override
    public final String toString() {
        return "Finito(problema=null)";
    }
}
