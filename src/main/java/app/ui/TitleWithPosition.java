/*
 * Value class pairing a Title with a position and a duration as longs, plus season and episode
 * numbers. equals, hashCode and toString cover all five fields. The Title is compared with its own
 * equals, so equality also depends on how Title defines it.
 */
package app.ui;

/**
 * Un titolo e il punto di visione su di esso.
 */
public final class TitleWithPosition {
    public final Title title;
    public final long position;
    public final long duration;
    public final int season;
    public final int episode;

    /**
     * Nothing is validated. A null title makes hashCode throw NullPointerException, and equals
     * throws when this instance holds it.
     */
    public TitleWithPosition(Title title, long position, long duration,
                             int season, int episode) {
        this.title = title;
        this.position = position;
        this.duration = duration;
        this.season = season;
        this.episode = episode;
    }

    public String toString() {
        Title title = this.title;
        long position = this.position;
        long duration = this.duration;
        int season = this.season;
        int episode = this.episode;
        StringBuilder builder = new StringBuilder("TitoloConPosizione(titolo=");
        builder.append(title);
        builder.append(", posizione=");
        builder.append(position);
        builder.append(", durata=");
        builder.append(duration);
        builder.append(", stagione=");
        builder.append(season);
        builder.append(", episodio=");
        builder.append(episode);
        builder.append(")");
        return builder.toString();
    }

    public int hashCode() {
        // Folds title, position, duration and season with 31, then adds episode. With title hash
        // 1, position 0, duration 0, season 1 and episode 2: ((1*31+0)*31+0)*31+1 = 29792, times
        // 31 is 923552, plus 2 is 923554.
        return Integer.hashCode(this.episode) + (((this.title.hashCode() * 31 + Long.hashCode(this.position)) * 31 + Long.hashCode(this.duration)) * 31 + Integer.hashCode(this.season)) * 31;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        boolean equal = false;
        if (other instanceof TitleWithPosition) {
            TitleWithPosition that = (TitleWithPosition) other;
            // Entries with the same title are unequal if they differ only in season, episode or
            // position.
            equal = this.title.equals(that.title) && this.position == that.position && this.duration == that.duration && this.season == that.season && this.episode == that.episode;
        }
        return equal;
    }
}
