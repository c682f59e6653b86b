/*
 * Value class holding a content id and three longs: position, duration and until. equals, hashCode
 * and toString each cover all four fields.
 */
package app.ui;

/**
 * Il punto a cui resta ciascun contenuto.
 */
public final class WatchState {
    public final int id;
    public final long position;
    public final long duration;
    public final long until;

    public WatchState(int id, long position, long duration, long until) {
        this.id = id;
        this.position = position;
        this.duration = duration;
        this.until = until;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WatchState)) return false;
        WatchState other = (WatchState) o;
        // Fields are checked in declaration order, and the first mismatch returns false.
        if (this.id != other.id) return false;
        if (this.position != other.position) return false;
        if (this.duration != other.duration) return false;
        return this.until == other.until;
    }

    @Override
    public int hashCode() {
        // Example with id 1, position 2, duration 3 and until 4: 1*31 = 31, (31+2)*31 = 1023,
        // (1023+3)*31 = 31806, plus 4 gives 31810.
        int code = Integer.hashCode(this.id);
        code = code * 31;
        code = (code + Long.hashCode(this.position)) * 31;
        code = (code + Long.hashCode(this.duration)) * 31;
        code = code + Long.hashCode(this.until);
        return code;
    }

    @Override
    public String toString() {
        int id = this.id;
        long position = this.position;
        long duration = this.duration;
        // until is printed under the label al.
        return "StatoVisione(id=" + id + ", posizione=" + position
                + ", durata=" + duration + ", al=" + this.until + ")";
    }
}
