package app.ui;

public final class MenuEntry3 {
    public final boolean intestazione;
    public final String stato;
    public final String sottotitolo;
    public final String titolo;
    public final kotlin.jvm.functions.Function0<kotlin.Unit> azione;

    /**
     * Bit mask of defaulted arguments: 4 sets stato to "", 8 makes intestazione false, and 16
     * replaces the callback with SupplierTask(0). For example, i = 12 gives an empty stato and a
     * non-header entry, and keeps the callback.
     */
    public MenuEntry3(String titolo, String sottotitolo, String stato, kotlin.jvm.functions.Function0<kotlin.Unit> callback, int i) {
        stato = (i & 4) != 0 ? "" : stato;
        // True unless bit 8 is set, so i = 0 builds a header entry.
        boolean z = (i & 8) == 0;
        callback = (i & 16) != 0 ? () -> kotlin.Unit.INSTANCE : callback;
        this.titolo = titolo;
        this.sottotitolo = sottotitolo;
        this.stato = stato;
        this.intestazione = z;
        this.azione = callback;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MenuEntry3)) {
            return false;
        }
        MenuEntry3 voce = (MenuEntry3) obj;
        // azione takes part in equality, so entries that differ only in their callback are equal
        // only if the callbacks are.
        return this.titolo.equals(voce.titolo) && this.sottotitolo.equals(voce.sottotitolo) && this.stato.equals(voce.stato) && this.intestazione == voce.intestazione && this.azione.equals(voce.azione);
    }

    public final int hashCode() {
        return this.azione.hashCode() + ((Boolean.hashCode(this.intestazione) + (((this.titolo.hashCode() * 31 + this.sottotitolo.hashCode()) * 31) + this.stato.hashCode()) * 31) * 31);
    }

    public final String toString() {
        String str = this.titolo;
        String str2 = this.sottotitolo;
        String str3 = this.stato;
        boolean z = this.intestazione;
        kotlin.jvm.functions.Function0<kotlin.Unit> callback = this.azione;
        StringBuilder p = new StringBuilder("Voce(titolo=").append(str).append(", sottotitolo=").append(str2).append(", stato=");
        p.append(str3);
        p.append(", intestazione=");
        p.append(z);
        p.append(", azione=");
        p.append(callback);
        p.append(")");
        return p.toString();
    }
}
