/*
 * Marker value with two ints, text and percent. Equality and the hash both use the pair, so two
 * states holding the same pair are interchangeable.
 */
package app.ui;

public final class InProgressState implements Marker {
    public final int text;
    public final int percent;

    public InProgressState(int testo, int percentuale) {
        this.text = testo;
        this.percent = percentuale;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof InProgressState) {
                InProgressState inProgressState = (InProgressState) obj;
                if (text == inProgressState.text && percent == inProgressState.percent) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is text * 31 + percent; for example, text 2 and percent 50 give 112.
        int hashCode = Integer.hashCode(text) * 31;
        return Integer.hashCode(percent) + hashCode;
    }

    @Override
    public final String toString() {
        return "InCorso(testo=" + text + ", percento=" + percent + ")";
    }
}
