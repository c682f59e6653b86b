/*
 * Value class with final fields: type, label, title and subtitle strings, a resume position, and
 * the Function0 that opens the result. equals, hashCode and toString cover all six fields, the
 * action included. Two outcomes built with different action instances are therefore unequal unless
 * the action type defines equals.
 */
package app.ui;


import kotlin.jvm.functions.Function0;

public final class Outcome {
    public final String type;
    public final String label;
    public final String title;
    public final String subtitle;
    /**
     * Compared with == and hashed with Long.hashCode, which XORs the upper and lower 32 bits. A
     * resumeFrom of 5000 hashes to 5000.
     */
    public final long resumeFrom;
    public final Function0<Object> openAction;

    /**
     * No argument is validated. A null string or action makes hashCode throw NullPointerException.
     */
    public Outcome(String type, String label, String title, String subtitle, long resumeFrom, Function0<Object> openAction) {
        this.type = type;
        this.label = label;
        this.title = title;
        this.subtitle = subtitle;
        this.resumeFrom = resumeFrom;
        this.openAction = openAction;
    }

    public String toString() {
        String type = this.type;
        String label = this.label;
        String title = this.title;
        String subtitle = this.subtitle;
        long resumeFrom = this.resumeFrom;
        Function0<Object> openAction = this.openAction;
        // The output uses Italian labels, such as riprendiDa for resumeFrom and apri for
        // openAction.
        StringBuilder builder = new StringBuilder("Esito(tipo=");
        builder.append(type);
        builder.append(", etichetta=");
        builder.append(label);
        builder.append(", titolo=");
        builder.append(title).append(", sottotitolo=").append(subtitle).append(", riprendiDa=");
        builder.append(resumeFrom);
        builder.append(", apri=");
        builder.append(openAction);
        builder.append(")");
        return builder.toString();
    }

    public int hashCode() {
        // Folds type, label, title, subtitle and resumeFrom with the multiplier 31. openAction's
        // hash is added last, with no further multiply.
        return this.openAction.hashCode() + (((((this.type.hashCode() * 31 + this.label.hashCode()) * 31 + this.title.hashCode()) * 31 + this.subtitle.hashCode()) * 31 + Long.hashCode(this.resumeFrom)) * 31);
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        boolean equal = false;
        if (other instanceof Outcome) {
            Outcome outcome = (Outcome) other;
            equal = this.type.equals(outcome.type) && this.label.equals(outcome.label) && this.title.equals(outcome.title) && this.subtitle.equals(outcome.subtitle) && this.resumeFrom == outcome.resumeFrom && this.openAction.equals(outcome.openAction);
        }
        return equal;
    }
}
