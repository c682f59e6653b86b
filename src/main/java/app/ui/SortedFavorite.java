/*
 * Immutable value object for a favourite item together with its position in a sorted list.
 * Equality, hashing and the text form cover all nine fields, including order, so the same item at
 * two positions compares unequal.
 */
package app.ui;

public final class SortedFavorite {
    public final String type;
    public final int id;
    public final String name;
    public final String imageUrl;
    public final String category;
    public final String extension;
    public final String rating;
    public final String streamUrl;
    public final int order;

    /**
     * Every string argument must be non-null, because equals and hashCode call methods on these
     * fields directly and would throw NullPointerException.
     */
    public SortedFavorite(String type, int id, String name, String imageUrl, String category, String extension, String rating, String streamUrl, int order) {
        this.type = type;
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
        this.category = category;
        this.extension = extension;
        this.rating = rating;
        this.streamUrl = streamUrl;
        this.order = order;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SortedFavorite)) return false;
        SortedFavorite sortedFavorite = (SortedFavorite) obj;
        // Fields are compared in declaration order, and the first difference returns false.
        if (!this.type.equals(sortedFavorite.type)) return false;
        if (this.id != sortedFavorite.id) return false;
        if (!this.name.equals(sortedFavorite.name)) return false;
        if (!this.imageUrl.equals(sortedFavorite.imageUrl)) return false;
        if (!this.category.equals(sortedFavorite.category)) return false;
        if (!this.extension.equals(sortedFavorite.extension)) return false;
        if (!this.rating.equals(sortedFavorite.rating)) return false;
        if (!this.streamUrl.equals(sortedFavorite.streamUrl)) return false;
        if (this.order != sortedFavorite.order) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses a 31-multiplier chain: each step adds the next field's hash and multiplies by 31,
        // and order is added last without a multiply. Objects that are equal under equals always
        // get the same result.
        int type = this.type.hashCode() * 31;
        int id = (type + Integer.hashCode(this.id)) * 31;
        int name = (id + this.name.hashCode()) * 31;
        int imageUrl = (name + this.imageUrl.hashCode()) * 31;
        int category = (imageUrl + this.category.hashCode()) * 31;
        int extension = (category + this.extension.hashCode()) * 31;
        int rating = (extension + this.rating.hashCode()) * 31;
        int streamUrl = (rating + this.streamUrl.hashCode()) * 31;
        return Integer.hashCode(this.order) + streamUrl;
    }

    @Override
    public final String toString() {
        // The text form uses the labels tipo, nome, immagine, categoria, estensione, voto and
        // ordine rather than the Java field names.
        StringBuilder sb = new StringBuilder("PreferitoOrdinato(tipo=");
        sb.append(this.type);
        sb.append(", id=");
        sb.append(this.id);
        sb.append(", nome=");
        sb.append(this.name).append(", immagine=").append(this.imageUrl).append(", categoria=");
        sb.append(this.category).append(", estensione=").append(this.extension).append(", voto=");
        sb.append(this.rating).append(", streamUrl=").append(this.streamUrl).append(", ordine=");
        return sb.append(this.order).append(")").toString();
    }
}
