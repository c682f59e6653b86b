/*
 * Value record of one viewing, holding an id, a position and a duration, compared, hashed and
 * printed by all three fields.
 */
package app.ui;

public final class Visione {
    public final int channelId;
    public final long position;
    public final long duration;

    public Visione(int channelId, long position, long duration) {
        this.channelId = channelId;
        this.position = position;
        this.duration = duration;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Visione)) return false;
        Visione visione = (Visione) obj;
        if (channelId != visione.channelId) return false;
        if (position != visione.position) return false;
        if (duration != visione.duration) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses a 31-multiplier chain over channelId, position and duration in that order, which
        // keeps it consistent with equals.
        int result = Integer.hashCode(this.channelId) * 31;
        result = (result + Long.hashCode(this.position)) * 31;
        result = result + Long.hashCode(this.duration);
        return result;
    }

    @Override
    public final String toString() {
        return "Visione(id=" + this.channelId + ", posizione=" + this.position + ", durata=" + this.duration + ")";
    }
}
