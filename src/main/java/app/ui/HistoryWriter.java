package app.ui;

import android.database.sqlite.SQLiteDatabase;

/**
 * Writes one history row per (type, id) pair. getWritableDatabase and execSQL do disk I/O on the
 * calling thread.
 */
public final class HistoryWriter implements Runnable {
    public final TvDatabase helper;
    public final String type;
    public final int id;
    public final String name;
    public final long position;
    public final long duration;
    public final int container;
    public final int season;
    public final int episode;

    public HistoryWriter(TvDatabase helper, String type, int id,
                  String name, long position, long duration, int container,
                  int season, int episode) {
        this.helper = helper;
        this.type = type;
        this.id = id;
        this.name = name;
        this.position = position;
        this.duration = duration;
        this.container = container;
        this.season = season;
        this.episode = episode;
    }

    @Override
    public final void run() {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        // ON CONFLICT(tipo,id) requires a unique constraint on those columns. Name, time, position
        // and duration are always overwritten. Container, season and episode are replaced only by
        // values above 0, so a stored season 2 stays 2 when 0 is written. All values are bound as
        // strings.
        db.execSQL("INSERT INTO cronologia(\n"
                + "                 tipo,id,nome,al,posizione,durata,contenitore,stagione,episodio)\n"
                + "               VALUES(?,?,?,?,?,?,?,?,?)\n"
                + "               ON CONFLICT(tipo,id) DO UPDATE SET nome=excluded.nome, al=excluded.al,\n"
                + "                 posizione=excluded.posizione, durata=excluded.durata,\n"
                + "                 contenitore=CASE WHEN excluded.contenitore>0 THEN excluded.contenitore\n"
                + "                                  ELSE cronologia.contenitore END,\n"
                + "                 stagione=CASE WHEN excluded.stagione>0 THEN excluded.stagione\n"
                + "                               ELSE cronologia.stagione END,\n"
                + "                 episodio=CASE WHEN excluded.episodio>0 THEN excluded.episodio\n"
                + "                               ELSE cronologia.episodio END",
                new String[]{this.type, String.valueOf(this.id), this.name,
                        String.valueOf(System.currentTimeMillis()),
                        String.valueOf(this.position), String.valueOf(this.duration),
                        String.valueOf(this.container), String.valueOf(this.season),
                        String.valueOf(this.episode)});
    }
}
