package app.ui;

public final class MenuEntry3 {
    public final boolean intestazione;
    public final String stato;
    public final String sottotitolo;
    public final String titolo;
    public final kotlin.jvm.functions.Function0<kotlin.Unit> azione;

    /**
     * Bit mask of defaulted arguments: 4 sets stato to "", 8 makes intestazione false, and 16
     * replaces the callback with one that does nothing. For example, defaults = 12 gives an empty
     * stato and a non-header entry, and keeps the callback.
     */
    public MenuEntry3(String titolo, String sottotitolo, String stato, kotlin.jvm.functions.Function0<kotlin.Unit> callback, int defaults) {
        stato = (defaults & 4) != 0 ? "" : stato;
        // True unless bit 8 is set, so defaults = 0 builds a header entry.
        boolean header = (defaults & 8) == 0;
        callback = (defaults & 16) != 0 ? () -> kotlin.Unit.INSTANCE : callback;
        this.titolo = titolo;
        this.sottotitolo = sottotitolo;
        this.stato = stato;
        this.intestazione = header;
        this.azione = callback;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MenuEntry3)) {
            return false;
        }
        MenuEntry3 other = (MenuEntry3) obj;
        // azione takes part in equality, so entries that differ only in their callback are equal
        // only if the callbacks are.
        return this.titolo.equals(other.titolo) && this.sottotitolo.equals(other.sottotitolo) && this.stato.equals(other.stato) && this.intestazione == other.intestazione && this.azione.equals(other.azione);
    }

    public final int hashCode() {
        return this.azione.hashCode() + ((Boolean.hashCode(this.intestazione) + (((this.titolo.hashCode() * 31 + this.sottotitolo.hashCode()) * 31) + this.stato.hashCode()) * 31) * 31);
    }

    public final String toString() {
        String titolo = this.titolo;
        String sottotitolo = this.sottotitolo;
        String stato = this.stato;
        boolean intestazione = this.intestazione;
        kotlin.jvm.functions.Function0<kotlin.Unit> callback = this.azione;
        StringBuilder builder = new StringBuilder("Voce(titolo=").append(titolo).append(", sottotitolo=").append(sottotitolo).append(", stato=");
        builder.append(stato);
        builder.append(", intestazione=");
        builder.append(intestazione);
        builder.append(", azione=");
        builder.append(callback);
        builder.append(")");
        return builder.toString();
    }
}
