/*
 * Value class for one content entry: an id, an archive day count and an archive id, plus name,
 * logo, EPG, category and stream URL strings. Every field is final and set once in the
 * constructor. equals, hashCode and toString all cover the same eight fields, so cards with equal
 * field values match as map keys or set members.
 */
package app.ui;


public final class ContentCard {
    public final int id;
    public final int archiveDays;
    public final int archiveId;
    public final String name;
    public final String logo;
    public final String epg;
    public final String category;
    public final String streamUrl;

    /**
     * No argument is checked. A null string is stored as is, but hashCode, and equals called on
     * this card, then throw NullPointerException.
     */
    public ContentCard(int id, int archiveDays, int archiveId, String name, String logo, String epg, String category, String streamUrl) {
        this.id = id;
        this.name = name;
        this.logo = logo;
        this.epg = epg;
        this.category = category;
        this.streamUrl = streamUrl;
        this.archiveDays = archiveDays;
        this.archiveId = archiveId;
    }

    public String toString() {
        int id = this.id;
        String name = this.name;
        String logo = this.logo;
        String epg = this.epg;
        String category = this.category;
        String streamUrl = this.streamUrl;
        int archiveDays = this.archiveDays;
        int archiveId = this.archiveId;
        // The output labels are Italian and differ from the field names; for example, name prints
        // as nome and archiveDays as archivioGiorni.
        StringBuilder builder = new StringBuilder("Scheda(id=");
        builder.append(id);
        builder.append(", nome=");
        builder.append(name);
        builder.append(", logo=");
        builder.append(logo).append(", epg=").append(epg).append(", categoria=");
        builder.append(category).append(", streamUrl=").append(streamUrl).append(", archivioGiorni=");
        builder.append(archiveDays);
        builder.append(", idArchivio=");
        builder.append(archiveId);
        builder.append(")");
        return builder.toString();
    }

    public int hashCode() {
        // Uses the 31-multiplier fold over id, name, logo, epg, category, streamUrl, archiveDays
        // and archiveId, in that order. archiveDays is added as its raw int, which is the same as
        // Integer.hashCode.
        return Integer.hashCode(this.archiveId) + ((((((Integer.hashCode(this.id) * 31 + this.name.hashCode()) * 31 + this.logo.hashCode()) * 31 + this.epg.hashCode()) * 31 + this.category.hashCode()) * 31 + this.streamUrl.hashCode()) * 31 + this.archiveDays) * 31;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        boolean equal = false;
        if (other instanceof ContentCard) {
            ContentCard card = (ContentCard) other;
            // Ints compare with == and strings with equals. The chain stops at the first field
            // that differs.
            equal = this.id == card.id && this.name.equals(card.name) && this.logo.equals(card.logo) && this.epg.equals(card.epg) && this.category.equals(card.category) && this.streamUrl.equals(card.streamUrl) && this.archiveDays == card.archiveDays && this.archiveId == card.archiveId;
        }
        return equal;
    }
}
