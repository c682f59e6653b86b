/*
 * Holds a saved favorite's type, element id and sort order as a value. Equality and hash cover all
 * three fields, so the same element stored with a different ordine is not equal.
 */
package app.ui;

public final class SavedFavorite {
    public final String tipo;
    public final int id;
    public final int ordine;

    public SavedFavorite(String tipo, int idElemento, int ordine) {
        this.tipo = tipo;
        this.id = idElemento;
        this.ordine = ordine;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof SavedFavorite) {
                SavedFavorite preferito = (SavedFavorite) obj;
                if (this.tipo.equals(preferito.tipo) && this.id == preferito.id && this.ordine == preferito.ordine) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the fields with the usual multiplier of 31, in the order tipo, id, ordine.
        return Integer.hashCode(this.ordine) + (this.tipo.hashCode() * 31 + Integer.hashCode(this.id)) * 31;
    }

    @Override
    public final String toString() {
        return "PreferitoSalvato(tipo=" + this.tipo + ", id=" + this.id + ", ordine=" + this.ordine + ")";
    }
}
