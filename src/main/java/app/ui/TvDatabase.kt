/*
 * Stores live channels, programme guide rows, catalogue titles, groups, hidden sections,
 * favourites, watch history and precomputed recommendation candidates in one SQLite database
 * opened through SQLiteOpenHelper. replaceChannels and replacePrograms first fill temporary
 * staging tables, then swap the main tables in a second transaction, so readers never see a
 * half-loaded list. Read methods build their rows with joins and filter out categories listed in
 * nascosta; rows of type 'd' refer to canale, while the other types refer to titolo. saveProgress
 * writes to an in-memory progressCache at once and queues the database write on the single-thread
 * historyExecutor, and getPosition and getProgress read that cache before the table. onUpgrade
 * either applies idempotent per-version steps or, below version 4, rebuilds everything while
 * carrying over hidden sections, favourites and history; verifyMigration checks the result.
 */
package app.ui

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import androidx.core.database.getStringOrNull
import app.threading.NamedThreadFactory
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import app.ui.RigaOraInTv as OraInTvRow

/**
 * Schema version 11; onCreate builds the current schema in one go, and onUpgrade must bring older
 * files to the same tables and columns that verifyMigration checks.
 */
class TvDatabase(context: Context) : SQLiteOpenHelper(context, "sylavan.db", null, 11) {

    /**
     * Write-ahead logging lets reads on readableDatabase run while a long staging transaction in
     * replaceChannels or replacePrograms holds the writer.
     */
    init { setWriteAheadLoggingEnabled(true) }

    /**
     * Runs on a fresh file and also from the legacy rebuild in onUpgrade after every table has
     * been dropped; candidato and episodio_meta use IF NOT EXISTS like their upgrade steps.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("""CREATE TABLE categoria(
                 id TEXT PRIMARY KEY, nome TEXT NOT NULL, ordine INTEGER DEFAULT 0)""")
        db.execSQL("""CREATE TABLE canale(
                 id INTEGER PRIMARY KEY, nome TEXT NOT NULL, logo TEXT,
                 categoria TEXT, epg TEXT, numero INTEGER DEFAULT 0,
                 chiave TEXT, qualita INTEGER DEFAULT 45, etichetta TEXT,
                 stream_url TEXT, archivio_giorni INTEGER DEFAULT 0)""")
        db.execSQL("""CREATE TABLE programma(
                 epg TEXT NOT NULL, inizio INTEGER NOT NULL, fine INTEGER NOT NULL,
                 titolo TEXT NOT NULL, descrizione TEXT)""")
        // Serves getProgram and the current/next programme subqueries in getTvChannels, which all
        // filter on epg and then on inizio and fine.
        db.execSQL("CREATE INDEX i_programma ON programma(epg, inizio, fine)")
        db.execSQL("CREATE INDEX i_canale_cat ON canale(categoria, numero)")
        // Matches the dedupe subquery in getTvChannels, which picks, for each chiave, the copy
        // with the highest qualita.
        db.execSQL("CREATE INDEX i_canale_chiave ON canale(chiave, qualita DESC)")
        db.execSQL("CREATE TABLE meta(chiave TEXT PRIMARY KEY, valore TEXT)")
        db.execSQL("""CREATE TABLE gruppo(
                 tipo TEXT NOT NULL, id TEXT NOT NULL, nome TEXT NOT NULL,
                 ordine INTEGER DEFAULT 0, PRIMARY KEY(tipo, id))""")
        db.execSQL("""CREATE TABLE titolo(
                 tipo TEXT NOT NULL, id INTEGER NOT NULL, nome TEXT NOT NULL,
                 copertina TEXT, categoria TEXT, estensione TEXT, voto TEXT,
                 aggiunto INTEGER DEFAULT 0, stream_url TEXT, voto_num REAL DEFAULT 0,
                 PRIMARY KEY(tipo, id))""")
        db.execSQL("CREATE INDEX i_titolo_cat ON titolo(tipo, categoria, nome)")
        // Mirrors the PARTITION BY tipo, categoria ORDER BY voto_num DESC, aggiunto DESC ranking
        // used by rebuildCandidates and getTopRatedTitles.
        db.execSQL("CREATE INDEX i_titolo_consigli ON titolo(tipo, categoria, voto_num DESC, aggiunto DESC)")
        db.execSQL("""CREATE TABLE nascosta(
                 tipo TEXT NOT NULL, id TEXT NOT NULL, PRIMARY KEY(tipo, id))""")
        db.execSQL("""CREATE TABLE preferito(
                 tipo TEXT NOT NULL, id INTEGER NOT NULL, ordine INTEGER DEFAULT 0,
                 PRIMARY KEY(tipo, id))""")
        db.execSQL("""CREATE TABLE cronologia(
                 tipo TEXT NOT NULL, id INTEGER NOT NULL,
                 nome TEXT, al INTEGER NOT NULL, posizione INTEGER DEFAULT 0,
                 durata INTEGER DEFAULT 0, contenitore INTEGER DEFAULT 0,
                 stagione INTEGER DEFAULT 0, episodio INTEGER DEFAULT 0,
                 PRIMARY KEY(tipo, id))""")
        db.execSQL("CREATE INDEX i_cronologia_al ON cronologia(al DESC)")
        // Supports the NOT EXISTS probe in getHistory, which looks for a newer row with the same
        // tipo and contenitore.
        db.execSQL("CREATE INDEX i_cronologia_contenitore ON cronologia(tipo, contenitore, al DESC)")
        db.execSQL("CREATE TABLE IF NOT EXISTS candidato(tipo TEXT NOT NULL, id INTEGER NOT NULL, posto INTEGER NOT NULL, PRIMARY KEY(tipo, id))")
        db.execSQL("""CREATE TABLE IF NOT EXISTS episodio_meta(
                 tmdb_id INTEGER NOT NULL, stagione INTEGER NOT NULL,
                 numero INTEGER NOT NULL, lingua TEXT NOT NULL,
                 titolo TEXT, trama TEXT, immagine TEXT, aggiornato INTEGER NOT NULL,
                 PRIMARY KEY(tmdb_id, stagione, numero, lingua))""")
    }

    /**
     * Picks the steps from the version range. For example, from=7 and to=11 gives candidates,
     * catch-up days, episode cache and history context, in that order. Any from below 4 gives only
     * LEGACY_REBUILD, which drops and recreates every table. Both paths end in verifyMigration.
     */
    override fun onUpgrade(db: SQLiteDatabase, from: Int, to: Int) {
        // require throws IllegalArgumentException, so version 0 and downgrades abort the open
        // instead of running any step.
        require(from >= 1) { "La versione iniziale deve essere positiva" }
        require(to >= from) { "Il downgrade non e' una migrazione" }
        val steps: List<SchemaUpgrade> = when {
            // Equal versions produce no steps, but verifyMigration below still runs on the
            // existing schema.
            from == to -> emptyList()
            from < 4 -> listOf(SchemaUpgrade.LEGACY_REBUILD)
            else -> buildList {
                if (from < 5 && to >= 5) add(SchemaUpgrade.ADD_FAVOURITE_ORDER)
                if (from < 6 && to >= 6) add(SchemaUpgrade.ADD_STREAM_URLS)
                if (from < 7 && to >= 7) add(SchemaUpgrade.ADD_NUMERIC_RATING)
                if (from < 8 && to >= 8) add(SchemaUpgrade.ADD_RECOMMENDATION_CANDIDATES)
                if (from < 9 && to >= 9) add(SchemaUpgrade.ADD_CATCH_UP_DAYS)
                if (from < 10 && to >= 10) add(SchemaUpgrade.ADD_EPISODE_METADATA_CACHE)
                if (from < 11 && to >= 11) add(SchemaUpgrade.ADD_SERIES_HISTORY_CONTEXT)
            }
        }
        // In the incremental path each step checks hasColumn or uses IF NOT EXISTS, so running a
        // step on a schema that already has its change does nothing harmful.
        if (SchemaUpgrade.LEGACY_REBUILD !in steps) {
            steps.forEach { step ->
                when (step) {
                    SchemaUpgrade.ADD_FAVOURITE_ORDER -> {
                        if (!hasColumn(db, "preferito", "ordine")) {
                            db.execSQL("ALTER TABLE preferito ADD COLUMN ordine INTEGER DEFAULT 0")
                            // Existing favourites get their rowid as ordine, so the old insertion
                            // order becomes the sort order used by getTvFavorites.
                            db.execSQL("UPDATE preferito SET ordine = rowid")
                        }
                    }
                    SchemaUpgrade.ADD_STREAM_URLS -> {
                        if (!hasColumn(db, "canale", "stream_url")) {
                            db.execSQL("ALTER TABLE canale ADD COLUMN stream_url TEXT")
                        }
                        if (!hasColumn(db, "titolo", "stream_url")) {
                            db.execSQL("ALTER TABLE titolo ADD COLUMN stream_url TEXT")
                        }
                    }
                    SchemaUpgrade.ADD_NUMERIC_RATING -> {
                        if (!hasColumn(db, "titolo", "voto_num")) {
                            db.execSQL("ALTER TABLE titolo ADD COLUMN voto_num REAL DEFAULT 0")
                        }
                        // Recomputes voto_num for every row; SQLite casts text with no leading
                        // number to 0.0, and a NULL voto becomes '0', so for example '7.5' gives
                        // 7.5 and NULL gives 0.0.
                        db.execSQL("UPDATE titolo SET voto_num = CAST(IFNULL(voto,'0') AS REAL)")
                        // The version-7 step also creates candidato and the ranking index, so the
                        // version-8 step that follows is a no-op in a 6-to-11 upgrade.
                        db.execSQL("CREATE TABLE IF NOT EXISTS candidato(tipo TEXT NOT NULL, id INTEGER NOT NULL, posto INTEGER NOT NULL, PRIMARY KEY(tipo, id))")
                        db.execSQL("CREATE INDEX IF NOT EXISTS i_titolo_consigli ON titolo(tipo, categoria, voto_num DESC, aggiunto DESC)")
                    }
                    SchemaUpgrade.ADD_RECOMMENDATION_CANDIDATES ->
                        db.execSQL("CREATE TABLE IF NOT EXISTS candidato(tipo TEXT NOT NULL, id INTEGER NOT NULL, posto INTEGER NOT NULL, PRIMARY KEY(tipo, id))")
                    SchemaUpgrade.ADD_CATCH_UP_DAYS -> {
                        if (!hasColumn(db, "canale", "archivio_giorni")) {
                            db.execSQL("ALTER TABLE canale ADD COLUMN archivio_giorni INTEGER DEFAULT 0")
                        }
                    }
                    SchemaUpgrade.ADD_EPISODE_METADATA_CACHE ->
                        db.execSQL("""CREATE TABLE IF NOT EXISTS episodio_meta(
                 tmdb_id INTEGER NOT NULL, stagione INTEGER NOT NULL,
                 numero INTEGER NOT NULL, lingua TEXT NOT NULL,
                 titolo TEXT, trama TEXT, immagine TEXT, aggiornato INTEGER NOT NULL,
                 PRIMARY KEY(tmdb_id, stagione, numero, lingua))""")
                    SchemaUpgrade.ADD_SERIES_HISTORY_CONTEXT -> {
                        if (!hasColumn(db, "cronologia", "contenitore")) {
                            db.execSQL("ALTER TABLE cronologia ADD COLUMN contenitore INTEGER DEFAULT 0")
                        }
                        if (!hasColumn(db, "cronologia", "stagione")) {
                            db.execSQL("ALTER TABLE cronologia ADD COLUMN stagione INTEGER DEFAULT 0")
                        }
                        if (!hasColumn(db, "cronologia", "episodio")) {
                            db.execSQL("ALTER TABLE cronologia ADD COLUMN episodio INTEGER DEFAULT 0")
                        }
                        db.execSQL("CREATE INDEX IF NOT EXISTS i_cronologia_contenitore ON cronologia(tipo, contenitore, al DESC)")
                    }
                    // Unreachable in this branch, which is entered only when LEGACY_REBUILD is
                    // absent from steps.
                    SchemaUpgrade.LEGACY_REBUILD -> error("Passo legacy inatteso")
                }
            }
            // Throws SQLiteException if any table or column required for the target version is
            // still missing after the steps.
            verifyMigration(db, to)
            return
        }
        // Legacy path: user data is read into memory, every table is dropped, onCreate rebuilds
        // the schema, and the saved rows are inserted again.
        val nascoste = mutableListOf<Pair<String,String>>()
        val preferiti = mutableListOf<SavedFavorite>()
        val cro = mutableListOf<WatchedItem>()
        // Exceptions are swallowed so that a missing nascosta table leaves the list empty and the
        // rebuild goes on.
        try{db.rawQuery("SELECT tipo, id FROM nascosta",null).use{c->while(c.moveToNext())nascoste+=c.getString(0) to c.getString(1)}}catch(e:Exception){}
        var haOrdine=false
        // haOrdine turns true only when the whole read succeeds. Without the ordine column the
        // query throws, and the fallback below numbers favourites 0, 1, 2 by rowid. Rows read
        // before a mid-read failure are added twice, and INSERT OR IGNORE drops the repeats.
        try{db.rawQuery("SELECT tipo, id, ordine FROM preferito ORDER BY ordine",null).use{c->while(c.moveToNext())preferiti+=SavedFavorite(c.getString(0),c.getInt(1),c.getInt(2))};haOrdine=true}catch(e:Exception){}
        if(!haOrdine)try{db.rawQuery("SELECT tipo, id FROM preferito ORDER BY rowid",null).use{c->var ordine=0;while(c.moveToNext())preferiti+=SavedFavorite(c.getString(0),c.getInt(1),ordine++)}}catch(e:Exception){}
        // Only six columns are carried over; contenitore, stagione and episodio take their default
        // 0 in the rebuilt table.
        try{db.rawQuery("SELECT tipo,id,nome,al,posizione,durata FROM cronologia",null).use{c->while(c.moveToNext())cro+=WatchedItem(c.getString(0),c.getInt(1),c.getString(2),c.getLong(3),c.getLong(4),c.getLong(5))}}catch(e:Exception){}
        // The list covers every table onCreate creates, so onCreate's plain CREATE TABLE
        // statements do not fail on leftovers.
        listOf("categoria","canale","programma","meta","gruppo","titolo","nascosta","preferito","cronologia","candidato","episodio_meta").forEach{db.execSQL("DROP TABLE IF EXISTS $it")}
        onCreate(db)
        // INSERT OR IGNORE keeps the first of any duplicate (tipo, id) pairs read from the old
        // tables.
        nascoste.forEach{db.execSQL("INSERT OR IGNORE INTO nascosta(tipo,id) VALUES(?,?)",arrayOf(it.first,it.second))}
        preferiti.forEach{db.execSQL("INSERT OR IGNORE INTO preferito(tipo,id,ordine) VALUES(?,?,?)",arrayOf(it.tipo,it.id,it.ordine))}
        // INSERT OR REPLACE means a repeated (tipo, id) in the old cronologia keeps the last row
        // read.
        cro.forEach{db.execSQL("""INSERT OR REPLACE INTO cronologia(tipo,id,nome,al,posizione,durata)
                   VALUES(?,?,?,?,?,?)""",arrayOf<Any?>(it.type,it.id,it.name,it.watchedUntil,it.playbackPosition,it.duration))}
        verifyMigration(db, to)
    }

    companion object {
        /**
         * Volatile makes the instance written inside the synchronized block visible to threads
         * that take the unsynchronized first check.
         */
        @Volatile var instance: TvDatabase? = null

        /**
         * Double-checked locking creates at most one TvDatabase; it stores the application
         * context, not the context passed in.
         */
        @JvmStatic
        fun getInstance(context: Context): TvDatabase =
            instance ?: synchronized(this) { instance ?: TvDatabase(context.applicationContext).also { instance = it } }
        // Coda sequenziale per le scritture della cronologia.
        val historyExecutor: ExecutorService = Executors.newSingleThreadExecutor(NamedThreadFactory(1))

        /**
         * Builds the required tables and columns from the version. For example, version 9 requires
         * candidato but not episodio_meta, plus the columns whose third value is 9 or lower
         * (ordine, both stream_url, voto_num and archivio_giorni).
         */
        fun verifyMigration(db: SQLiteDatabase, version: Int) {
            val required = buildList {
                addAll(listOf("categoria", "canale", "programma", "meta", "gruppo", "titolo", "nascosta", "preferito", "cronologia"))
                if (version >= 8) add("candidato")
                if (version >= 10) add("episodio_meta")
            }
            required.forEach { table ->
                val exists = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=? LIMIT 1", arrayOf(table)).use { it.moveToFirst() }
                // A missing table aborts the upgrade with an exception instead of leaving a
                // database that later queries would fail on.
                if (!exists) throw SQLiteException("Migrazione incompleta: manca la tabella $table")
            }
            listOf(
                Triple("preferito", "ordine", 5),
                Triple("canale", "stream_url", 6),
                Triple("titolo", "stream_url", 6),
                Triple("titolo", "voto_num", 7),
                Triple("canale", "archivio_giorni", 9),
                Triple("cronologia", "contenitore", 11),
                Triple("cronologia", "stagione", 11),
                Triple("cronologia", "episodio", 11),
            ).filter { it.third <= version }.forEach { (table, column, since) ->
                if (!hasColumn(db, table, column)) {
                    // The message names the version that introduced the missing column, taken from
                    // the triple's third value.
                    throw SQLiteException("Migrazione v$since incompleta: manca $table.$column")
                }
            }
        }

        /**
         * Same "tipo:id" form as getFavoriteKeys, with the type first; cacheKey(42, "s") gives
         * "s:42".
         */
        fun cacheKey(id: Int, type: String): String = "$type:$id"

        /**
         * Checks sqlite_master first and returns false for a missing table, so callers can test
         * columns on tables that older schemas lack.
         */
        fun hasColumn(db: SQLiteDatabase, table: String, column: String): Boolean {
            val exists = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=? LIMIT 1", arrayOf(table)).use { it.moveToFirst() }
            if (!exists) return false
            return db.rawQuery("PRAGMA table_info($table)", null).use { cursor ->
                val name = cursor.getColumnIndexOrThrow("name")
                // return@use leaves only the cursor lambda with true, and use still closes the
                // cursor.
                while (cursor.moveToNext()) if (cursor.getString(name) == column) return@use true
                false
            }
        }

        // Precalcola fino a 14 titoli con copertina per categoria, ordinati per voto.
        fun rebuildCandidates(db: TvDatabase) {
            // Within each tipo and categoria, titles with a non-empty copertina and voto_num
            // between 6.0 and 9.5 are ranked. Rows with posto up to 14 are kept and ordered by
            // posto, so every category's first choice comes before any second choice, and at most
            // 600 rows are taken. Hidden sections are not excluded here; getRecommendations
            // filters them when reading.
            val candidati = mutableListOf<Pair<String, Int>>()
            db.readableDatabase.rawQuery("""SELECT tipo, id FROM (
                 SELECT tipo, id, voto_num, ROW_NUMBER() OVER (
                          PARTITION BY tipo, categoria
                          ORDER BY voto_num DESC, aggiunto DESC
                        ) AS posto
                 FROM titolo
                 WHERE IFNULL(copertina,'') <> '' AND voto_num BETWEEN 6.0 AND 9.5
               )
               WHERE posto <= 14
               ORDER BY posto, voto_num DESC
               LIMIT ?""", arrayOf(600.toString())).use { c -> while (c.moveToNext()) candidati += c.getString(0) to c.getInt(1) }
            // Shadows the TvDatabase parameter with its writable SQLiteDatabase for the write
            // phase.
            val db = db.writableDatabase
            // Delete and insert share one transaction, so readers of candidato see either the old
            // set or the complete new one.
            db.beginTransaction()
            try {
                db.delete("candidato", null, null)
                // posto is stored as the 0-based index in the combined list, not the per-category
                // rank, so ORDER BY k.posto in getRecommendations reproduces this query's order.
                db.compileStatement("INSERT OR REPLACE INTO candidato(tipo,id,posto) VALUES(?,?,?)").use { s ->
                candidati.forEachIndexed { i, (tipo,id) -> s.clearBindings(); s.bindString(1,tipo); s.bindLong(2,id.toLong()); s.bindLong(3,i.toLong()); s.executeInsert() } }
                db.setTransactionSuccessful()
            } finally { db.endTransaction() }
            Log.i("SylaVan/consigli", "candidati precalcolati: ${candidati.size}")
        }
    }

    /**
     * Counts the channels of each category. With distinctChannels, copies sharing a chiave count
     * once, so three channels of which two share a chiave give 2 instead of 3.
     */
    fun getLiveCategories(includeHidden:Boolean = false, distinctChannels:Boolean = true): ArrayList<MediaGroup> {
        // Hidden categories are those with a nascosta row of type 'd'; includeHidden skips that
        // filter.
        val visible = if(includeHidden) "" else " WHERE t.id NOT IN (SELECT id FROM nascosta WHERE tipo = 'd')"
        val count = if(distinctChannels) "COUNT(DISTINCT c.chiave)" else "COUNT(*)"
        val result = arrayListOf<MediaGroup>()
        readableDatabase.rawQuery("""SELECT t.id, t.nome,
                      (SELECT $count FROM canale c WHERE c.categoria = t.id)
               FROM categoria t$visible ORDER BY t.ordine, t.nome""", null).use { cursor -> while(cursor.moveToNext()) result += MediaGroup(cursor.getInt(2),"d",cursor.getString(0),cursor.getString(1)) }
        return result
    }

    fun getGroups(type:String, includeHidden:Boolean): ArrayList<MediaGroup> {
        // For type 'd' the count is distinct chiave values among channels in the group; for any
        // other type it counts titolo rows with the same tipo and categoria.
        val count = if(type=="d") "(SELECT COUNT(DISTINCT c.chiave) FROM canale c WHERE c.categoria = g.id)" else "(SELECT COUNT(*) FROM titolo t WHERE t.tipo = g.tipo AND t.categoria = g.id)"
        // The hidden check compares against nascosta rows of the group's own tipo, so an id hidden
        // under one type does not hide the same id under another.
        val visible = if(includeHidden) "" else " AND g.id NOT IN (SELECT id FROM nascosta WHERE tipo = g.tipo)"
        val result = arrayListOf<MediaGroup>()
        readableDatabase.rawQuery("SELECT g.tipo, g.id, g.nome, $count FROM gruppo g WHERE g.tipo = ?$visible ORDER BY g.ordine, g.nome", arrayOf(type)).use { cursor -> while(cursor.moveToNext()) result += MediaGroup(cursor.getInt(3),cursor.getString(0),cursor.getString(1),cursor.getString(2)) }
        return result
    }

    /**
     * Hiding adds the nascosta row and deletes the favourites inside that section in one
     * transaction; unhiding only removes the row and does not bring those favourites back.
     */
    fun setHidden(type:String, id:String, hidden:Boolean) {
        if(hidden) {
            val db = writableDatabase; db.beginTransaction(); try {
                db.execSQL("INSERT OR IGNORE INTO nascosta(tipo,id) VALUES(?,?)", arrayOf(type,id))
                // Rimuove i preferiti della sezione nascosta.
                if(type=="d") db.execSQL("DELETE FROM preferito WHERE tipo=? AND id IN (SELECT id FROM canale WHERE categoria=?)", arrayOf(type,id))
                else db.execSQL("DELETE FROM preferito WHERE tipo=? AND id IN (SELECT id FROM titolo WHERE tipo=? AND categoria=?)", arrayOf(type,type,id))
                db.setTransactionSuccessful()
            } finally { db.endTransaction() }
        } else writableDatabase.delete("nascosta", "tipo=? AND id=?", arrayOf(type,id))
    }

    /**
     * LinkedHashSet drops duplicate ids and keeps the order in which the cursor returned them.
     */
    fun getHiddenIds(type:String): LinkedHashSet<String> {
        val result = LinkedHashSet<String>()
        readableDatabase.rawQuery("SELECT id FROM nascosta WHERE tipo = ?", arrayOf(type)).use { cursor -> while(cursor.moveToNext()) result += cursor.getString(0) }
        return result
    }

    // `dedupe`: una riga per chiave normalizzata, la copia a qualita' piu' alta;
    // con una categoria il confronto resta dentro la categoria.
    fun getTvChannels(now: Long, categoryId: String?, dedupe: Boolean, favoritesOnly: Boolean): ArrayList<OraInTvRow> {
        // Placeholder order matters: the seven time values fill the SELECT subqueries first, and
        // the category id, when present, fills the c.categoria placeholder in WHERE, which comes
        // later in the statement.
        val categoria = if (categoryId != null) " AND c.categoria = ?" else ""
        val preferiti = if (favoritesOnly) " AND c.id IN (SELECT id FROM preferito WHERE tipo = 'd')" else ""
        // With a category, the copy count in the last column counts only copies in that same
        // category, consistent with the dedupe subquery.
        val categoriaCopie = if (categoryId != null) " AND f.categoria = c.categoria" else ""
        // The current programme is the one with inizio <= now < fine and the latest start, and the
        // next is the first with inizio > now. With dedupe, a channel is kept only if it is the
        // copy with the highest qualita for its chiave, lowest id on ties; for example, ids 5
        // (qualita 45) and 9 (qualita 80) with one chiave give only the row for 9, with count 2.
        // Channels without a category are compared as '' against nascosta.
        val sql = """
            SELECT c.id, c.nome, IFNULL(c.logo,''), IFNULL(t.nome,''),
                   (SELECT p.titolo FROM programma p
                     WHERE p.epg = c.epg AND p.inizio <= ? AND p.fine > ?
                     ORDER BY p.inizio DESC LIMIT 1),
                   IFNULL((SELECT p.inizio FROM programma p
                     WHERE p.epg = c.epg AND p.inizio <= ? AND p.fine > ?
                     ORDER BY p.inizio DESC LIMIT 1), 0),
                   IFNULL((SELECT p.fine FROM programma p
                     WHERE p.epg = c.epg AND p.inizio <= ? AND p.fine > ?
                     ORDER BY p.inizio DESC LIMIT 1), 0),
                   (SELECT p.titolo FROM programma p
                     WHERE p.epg = c.epg AND p.inizio > ?
                     ORDER BY p.inizio ASC LIMIT 1),
                   IFNULL(t.ordine, 999), IFNULL(c.numero, 0), IFNULL(c.etichetta,''),
                   ${if (dedupe) "(SELECT COUNT(*) FROM canale f WHERE f.chiave = c.chiave$categoriaCopie)" else "1"}
            FROM canale c LEFT JOIN categoria t ON t.id = c.categoria
            WHERE IFNULL(c.categoria,'') NOT IN (SELECT id FROM nascosta WHERE tipo = 'd')$categoria$preferiti
              ${if (dedupe) """
            AND c.id = (SELECT d.id FROM canale d
                        WHERE d.chiave = c.chiave${if (categoryId != null) " AND d.categoria = c.categoria" else ""}
                        ORDER BY d.qualita DESC, d.id ASC LIMIT 1)
        """ else ""}
            ORDER BY t.ordine, c.numero, c.nome
        """
        // Seven copies of now, one for each time placeholder: two for the current title, two for
        // its start, two for its end and one for the next title.
        val tempi = arrayOf(now.toString(), now.toString(), now.toString(),
            now.toString(), now.toString(), now.toString(), now.toString())
        val result = arrayListOf<OraInTvRow>()
        // Columns 4 and 7 are read with getStringOrNull because a channel with no current or next
        // programme yields NULL, while start and end were already turned into 0 by IFNULL.
        readableDatabase.rawQuery(sql, if (categoryId != null) tempi + categoryId else tempi).use { cursor ->
            while (cursor.moveToNext()) result += OraInTvRow(
                cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                cursor.getString(3), cursor.getStringOrNull(4), cursor.getLong(5),
                cursor.getLong(6), cursor.getStringOrNull(7), cursor.getInt(8),
                cursor.getInt(9), cursor.getString(10), cursor.getInt(11),
            )
        }
        return result
    }

    /**
     * Same ranking and 6.0–9.5 band as rebuildCandidates, computed live with hidden categories
     * excluded and at most 200 rows; copertina needs no IFNULL because the filter already requires
     * it to be non-empty.
     */
    fun getTopRatedTitles(): ArrayList<Title> {
        val result = arrayListOf<Title>()
        readableDatabase.rawQuery("""SELECT tipo, id, nome, copertina, IFNULL(categoria,''),
                      IFNULL(estensione,''), IFNULL(voto,''), IFNULL(stream_url,'')
               FROM (
                 SELECT *, ROW_NUMBER() OVER (
                          PARTITION BY tipo, categoria
                          ORDER BY voto_num DESC, aggiunto DESC
                        ) AS posto
                 FROM titolo
                 WHERE IFNULL(copertina,'') <> ''
                   AND voto_num BETWEEN 6.0 AND 9.5
                   AND IFNULL(categoria,'') NOT IN (SELECT id FROM nascosta WHERE tipo = titolo.tipo)
               )
               WHERE posto <= 14
               ORDER BY posto, voto_num DESC
               LIMIT ?""", arrayOf(200.toString())).use { cursor ->
            while (cursor.moveToNext()) {
                result += Title(cursor.getString(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7))
            }
        }
        return result
    }

    /**
     * Returns programmes that overlap the window, meaning they start before to and end after from.
     * For example, with a 10:00–12:00 window a 9:30–10:15 programme is included and one from 12:00
     * to 13:00 is not. An empty epg returns at once without a query.
     */
    fun getProgram(from: Long, to: Long, epg: String): List<EpgProgram> {
        if (epg.isEmpty()) return emptyList()
        val result = arrayListOf<EpgProgram>()
        readableDatabase.rawQuery("""SELECT epg, inizio, fine, titolo, IFNULL(descrizione,'') FROM programma
               WHERE epg = ? AND inizio < ? AND fine > ? ORDER BY inizio ASC""", arrayOf(epg, to.toString(), from.toString())).use { cursor ->
            while (cursor.moveToNext()) result += EpgProgram(cursor.getString(0), cursor.getLong(1), cursor.getLong(2), cursor.getString(3), cursor.getString(4))
        }
        return result
    }

    // L'ultima colonna indica la copia dello stesso canale con l'archivio piu' lungo.
    fun getChannel(id: Int): ContentCard? {
        // Column 6 is the largest archivio_giorni among copies sharing this channel's chiave.
        // Column 7 is the id of the copy with the longest archive (qualita, then lowest id, breaks
        // ties), or the channel's own id when no copy has an archive; for example, own id 5 with 0
        // days and copy 9 with 3 days give 3 and 9.
        return readableDatabase.rawQuery("""
            SELECT c.id, c.nome, IFNULL(c.logo,''), IFNULL(c.epg,''), IFNULL(t.nome,''),
                   IFNULL(c.stream_url,''),
                   IFNULL((SELECT MAX(d.archivio_giorni) FROM canale d
                            WHERE d.chiave = c.chiave), 0),
                   IFNULL((SELECT d.id FROM canale d
                            WHERE d.chiave = c.chiave AND d.archivio_giorni > 0
                            ORDER BY d.archivio_giorni DESC, d.qualita DESC, d.id ASC
                            LIMIT 1), c.id)
            FROM canale c LEFT JOIN categoria t ON t.id = c.categoria
            WHERE c.id = ?
        """, arrayOf(id.toString())).use { cursor ->
            if (!cursor.moveToFirst()) return@use null
            // Returns null through use when no canale row has this id.
            ContentCard(cursor.getInt(0), cursor.getInt(6), cursor.getInt(7), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5))
        }
    }

    /**
     * Keys use the same "tipo:id" form as cacheKey, so callers can compare the two directly.
     */
    fun getFavoriteKeys(): LinkedHashSet<String> {
        val result = LinkedHashSet<String>()
        readableDatabase.rawQuery("SELECT tipo,id FROM preferito",null).use { c -> while (c.moveToNext()) result += "${c.getString(0)}:${c.getInt(1)}" }
        return result
    }
    // Solo voci ancora presenti nel catalogo; per le serie l'ultimo episodio visto di ogni contenitore.
    fun getHistory(limit: Int): ArrayList<TitleWithPosition> {
        // Only the limit is bound; the conditions contain no placeholders.
        val args = arrayListOf(limit.toString())
        // An entry is dropped once neither its titolo row nor, for type 'd', its canale row exists
        // any more.
        val conditions = arrayListOf("(t.id IS NOT NULL OR ch.id IS NOT NULL)")
        // Type 's' rows with a positive contenitore survive only if no other such row with the
        // same contenitore has a later al. For example, rows at al=100 and al=200 for contenitore
        // 7 keep only al=200, reported under id 7. Two rows with equal al are both kept.
        conditions += """(
            x.tipo <> 's' OR x.contenitore <= 0 OR NOT EXISTS(
                SELECT 1 FROM cronologia recente
                WHERE recente.tipo='s'
                  AND recente.contenitore=x.contenitore
                  AND recente.al>x.al
            )
        )"""
        val where = " WHERE " + conditions.joinToString(" AND ")
        val result = arrayListOf<TitleWithPosition>()
        // The titolo join uses contenitore instead of the row's own id for those 's' rows, and the
        // name falls back to the one stored in cronologia when neither table has one.
        readableDatabase.rawQuery("""SELECT x.tipo,
                      CASE WHEN x.tipo='s' AND x.contenitore>0
                           THEN x.contenitore ELSE x.id END,
                      COALESCE(NULLIF(t.nome,''),NULLIF(ch.nome,''),x.nome),
                      COALESCE(NULLIF(t.copertina,''),NULLIF(ch.logo,''),''),
                      COALESCE(NULLIF(t.categoria,''),NULLIF(cat.nome,''),''),
                      IFNULL(t.estensione,''), IFNULL(t.voto,''),
                      COALESCE(NULLIF(t.stream_url,''),NULLIF(ch.stream_url,''),''),
                      x.posizione, x.durata, x.stagione, x.episodio
               FROM cronologia x LEFT JOIN titolo t
                 ON t.tipo = x.tipo AND t.id = CASE
                    WHEN x.tipo='s' AND x.contenitore>0 THEN x.contenitore
                    ELSE x.id END
               LEFT JOIN canale ch ON x.tipo='d' AND ch.id=x.id
               LEFT JOIN categoria cat ON cat.id=ch.categoria
               $where
               ORDER BY x.al DESC LIMIT ?""", args.toTypedArray()).use { cursor ->
            while (cursor.moveToNext()) {
                // Position, duration, season and episode come from the surviving cronologia row,
                // so a container entry carries its latest episode's progress.
                result += TitleWithPosition(Title(cursor.getString(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7)), cursor.getLong(8), cursor.getLong(9), cursor.getInt(10), cursor.getInt(11))
            }
        }
        return result
    }

    fun getRecommendations(): ArrayList<Title> {
        // Hidden entries become "tipo:id" strings to match t.tipo || ':' || categoria in SQL; each
        // one gets its own placeholder.
        val hiddenArgs = readableDatabase.rawQuery("SELECT tipo, id FROM nascosta", null).use { c -> buildList { while (c.moveToNext()) add("${c.getString(0)}:${c.getString(1)}") } }
        // With no hidden entries the WHERE clause is omitted entirely, since an empty NOT IN list
        // would not be valid SQL.
        val hiddenSql = if (hiddenArgs.isEmpty()) "" else " WHERE (t.tipo || ':' || IFNULL(t.categoria,'')) NOT IN (${hiddenArgs.joinToString(",") { "?" }})"
        val result = arrayListOf<Title>()
        // Reads the order stored by rebuildCandidates; the inner join drops candidates whose
        // titolo row is gone, and an empty candidato table gives an empty list.
        readableDatabase.rawQuery("""SELECT t.tipo, t.id, t.nome, t.copertina, IFNULL(t.categoria,''),
                      IFNULL(t.estensione,''), IFNULL(t.voto,''), IFNULL(t.stream_url,'')
               FROM candidato k JOIN titolo t ON t.tipo = k.tipo AND t.id = k.id
               $hiddenSql
               ORDER BY k.posto LIMIT ?""", hiddenArgs.toTypedArray() + 200.toString()).use { c ->
            while (c.moveToNext()) result += Title(c.getString(0), c.getInt(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7))
        }
        return result
    }

    /**
     * Counts all titles of the type, including those in hidden categories.
     */
    fun countTitles(type:String): Int = readableDatabase.rawQuery("SELECT COUNT(*) FROM titolo WHERE tipo = ?", arrayOf(type)).use { if(it.moveToFirst()) it.getInt(0) else 0 }
    /**
     * Exact category match with no hidden-section filter; missing text columns become '' through
     * IFNULL.
     */
    fun getTitles(type:String, categoryId:String): ArrayList<Title> {
        val result = arrayListOf<Title>()
        readableDatabase.rawQuery("""SELECT tipo, id, nome, IFNULL(copertina,''), IFNULL(categoria,''),
                      IFNULL(estensione,''), IFNULL(voto,''), IFNULL(stream_url,'')
               FROM titolo WHERE tipo = ? AND categoria = ? ORDER BY nome""", arrayOf(type, categoryId)).use { c -> while(c.moveToNext()) result += Title(c.getString(0), c.getInt(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7)) }
        return result
    }

    // Ricerca nel catalogo locale.
    fun searchTitles(type:String, query:String): ArrayList<Title> {
        // The query is wrapped in % for a substring match; a % or _ typed by the user acts as a
        // wildcard, and SQLite's LIKE ignores case only for ASCII letters. Hidden categories of
        // the same type are excluded and at most 60 names are returned.
        val result = arrayListOf<Title>()
        readableDatabase.rawQuery("""SELECT tipo, id, nome, IFNULL(copertina,''), IFNULL(categoria,''),
                      IFNULL(estensione,''), IFNULL(voto,''), IFNULL(stream_url,'')
               FROM titolo WHERE tipo = ? AND nome LIKE ?
                 AND IFNULL(categoria,'') NOT IN (SELECT id FROM nascosta WHERE tipo = ?)
               ORDER BY nome LIMIT ?""",
            arrayOf(type, "%$query%", type, 60.toString())).use { cursor ->
            while (cursor.moveToNext()) result += Title(cursor.getString(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7))
        }
        return result
    }

    // Risolti in un solo passaggio sulla base locale.
    fun getTvFavorites(): ArrayList<SortedFavorite> { val result=arrayListOf<SortedFavorite>(); readableDatabase.rawQuery("""SELECT p.tipo,p.id,
                      COALESCE(NULLIF(t.nome,''),NULLIF(c.nome,''),'Contenuto non disponibile'),
                      COALESCE(NULLIF(t.copertina,''),NULLIF(c.logo,''),''),
                      COALESCE(NULLIF(t.categoria,''),NULLIF(cat.nome,''),''),
                      IFNULL(t.estensione,''),IFNULL(t.voto,''),
                      COALESCE(NULLIF(t.stream_url,''),NULLIF(c.stream_url,''),''),p.ordine
               FROM preferito p
               LEFT JOIN titolo t ON t.tipo=p.tipo AND t.id=p.id
               LEFT JOIN canale c ON p.tipo='d' AND c.id=p.id
               LEFT JOIN categoria cat ON cat.id=c.categoria
               WHERE (p.tipo='d' AND IFNULL(c.categoria,'') NOT IN
                         (SELECT id FROM nascosta WHERE tipo='d'))
                  OR (p.tipo<>'d' AND IFNULL(t.categoria,'') NOT IN
                         (SELECT id FROM nascosta WHERE tipo=p.tipo))
               ORDER BY p.ordine,p.rowid""",null).use{c->while(c.moveToNext())result+=SortedFavorite(c.getString(0),c.getInt(1),c.getString(2),c.getString(3),c.getString(4),c.getString(5),c.getString(6),c.getString(7),c.getInt(8))}; return result }

    /**
     * All deletes run in one transaction, so a failure leaves every table as it was.
     */
    fun clearData(clearUserData: Boolean) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            // meta and episodio_meta survive both modes. User tables and the unsaved progress
            // cache go only when clearUserData is true.
            listOf("categoria", "canale", "programma", "gruppo", "titolo", "candidato").forEach { db.delete(it, null, null) }
            if (clearUserData) {
                listOf("cronologia", "preferito", "nascosta").forEach { db.delete(it, null, null) }
                progressCache.clear()
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    // Stato di riproduzione non ancora scritto su disco, per chiave tipo:id.
    private val progressCache=ConcurrentHashMap<String,WatchState>()
    // Unsaved progress of an episode (type "s") still waiting for HistoryWriter, or null.
    fun watchState(id: Int): WatchState? = progressCache[cacheKey(id, "s")]
    // I programmi terminati da piu' di 6 ore non vengono conservati.
    private val programRetention=21_600_000L
    /**
     * Every 500 inserted rows the staging loops call yieldIfContendedSafely, which can commit the
     * transaction so far and let another thread use the connection before continuing.
     */
    val batchSize=500

    /**
     * Phase one fills the staging copies, phase two empties categoria and canale and copies the
     * staging rows in. If phase one fails the main tables are untouched, and the staging tables
     * are dropped in every case.
     */
    fun replaceChannels(categories:List<CatalogCategory>, channels:List<LiveChannel>) {
        val db=writableDatabase
        val tabs=listOf("categoria" to "staging_categoria", "canale" to "staging_canale")
        // CREATE TEMP TABLE ... AS SELECT * ... WHERE 0 copies the column layout with no rows, so
        // the later INSERT ... SELECT * lines up column by column with the main table.
        tabs.forEach{(o,s)->db.execSQL("DROP TABLE IF EXISTS $s"); db.execSQL("CREATE TEMP TABLE $s AS SELECT * FROM $o WHERE 0")}
        try{
            db.beginTransaction()
            try{
                // A category's ordine is its index in the incoming list, which getLiveCategories
                // then sorts by.
                categories.forEachIndexed { i,c->db.insert("staging_categoria",null,ContentValues().apply{put("id",c.id);put("nome",c.name);put("ordine",i)}) }
                // chiave, the key that getTvChannels, getLiveCategories and getChannel group
                // copies by, comes from this map by channel id, or from normalizeTitle of the name
                // when the map has no entry.
                val nomi=ChannelNameUtils.buildDisplayNames(channels)
                channels.forEachIndexed { i,c->
                    if(i%batchSize==0)db.yieldIfContendedSafely()
                    db.insert("staging_canale",null,ContentValues().apply{put("id",c.id);put("nome",c.name);put("logo",c.logo);put("categoria",c.categoryId);put("epg",c.epgId);put("numero",c.number);put("chiave",nomi[c.id]?:ChannelNameUtils.normalizeTitle(c.name));put("qualita",ChannelNameUtils.qualityRank(c.name));put("etichetta",ChannelNameUtils.qualityLabel(c.name));put("stream_url",c.streamUrl);put("archivio_giorni",c.archiveDays)})
                }
                db.setTransactionSuccessful()
            }finally{db.endTransaction()}
            db.beginTransaction()
            try{
                // Delete and reinsert share one transaction, so readers see either the old lists
                // or the complete new ones.
                db.delete("categoria",null,null);db.delete("canale",null,null)
                db.execSQL("INSERT INTO categoria SELECT * FROM staging_categoria")
                db.execSQL("INSERT INTO canale SELECT * FROM staging_canale")
                db.setTransactionSuccessful()
            }finally{db.endTransaction()}
        }finally{tabs.forEach{runCatching{db.execSQL("DROP TABLE IF EXISTS ${it.second}")}}}
    }

    /**
     * cutoff is now minus 6 hours (21,600,000 ms). With archive days, historyCutoff is now minus
     * that many days, capped at 7; for example, 3 days gives now − 259,200,000. New programmes
     * that ended before cutoff are skipped, existing rows ending after cutoff are replaced, and
     * rows ending before historyCutoff are deleted, so archived rows between the two cutoffs are
     * kept.
     */
    fun replacePrograms(programs:ArrayList<EpgProgram>, links:List<EpgLink>) {
        val now=System.currentTimeMillis()
        val cutoff=now-programRetention
        // Takes the longest archive of any channel, so one channel with a long archive keeps older
        // programmes for every channel.
        val catchupDays=maxCatchUpDays().coerceAtMost(7)
        // 24L makes the day-to-milliseconds product Long, so the multiplication is done in 64
        // bits.
        val historyCutoff=if(catchupDays<=0) cutoff else now-catchupDays*24L*60*60*1000
        val db=writableDatabase
        val tabs=listOf("programma" to "staging_programma")
        tabs.forEach{(o,s)->db.execSQL("DROP TABLE IF EXISTS $s");db.execSQL("CREATE TEMP TABLE $s AS SELECT * FROM $o WHERE 0")}
        try{
            db.beginTransaction()
            try{
                db.compileStatement("INSERT INTO staging_programma(epg,inizio,fine,titolo,descrizione) VALUES(?,?,?,?,?)").use{s->
                    programs.filter{it.endTime>cutoff}.forEachIndexed { i,p->
                        if(i%batchSize==0)db.yieldIfContendedSafely()
                        s.clearBindings();s.bindString(1,p.epg);s.bindLong(2,p.startTime);s.bindLong(3,p.endTime);s.bindString(4,p.title);s.bindString(5,p.description?:"");s.executeInsert()
                    }
                }
                db.setTransactionSuccessful()
            }finally{db.endTransaction()}
            db.beginTransaction()
            try{
                // Links fill epg only where it is NULL or empty, so an epg already set on a
                // channel is never overwritten.
                db.compileStatement("UPDATE canale SET epg=? WHERE id=? AND (epg IS NULL OR epg='')").use{s->
                    links.forEach{s.clearBindings();s.bindString(1,it.epg);s.bindLong(2,it.channelId.toLong());s.executeUpdateDelete()}
                }
                // Sostituisce i programmi recenti e scarta quelli oltre i giorni di archivio.
                db.delete("programma","fine > ?",arrayOf(cutoff.toString()))
                // When there are no archive days, historyCutoff equals cutoff, and with the
                // previous delete this clears every existing row.
                db.delete("programma","fine < ?",arrayOf(historyCutoff.toString()))
                // Runs in the same transaction as the deletes, so readers never see the guide
                // empty between the two steps.
                db.execSQL("INSERT INTO programma SELECT * FROM staging_programma")
                db.setTransactionSuccessful()
            }finally{db.endTransaction()}
        }finally{tabs.forEach{runCatching{db.execSQL("DROP TABLE IF EXISTS ${it.second}")}}}
    }

    fun getPosition(id: Int, type: String): Long {
        // The cache is read first because HistoryWriter may not have stored the latest position
        // yet.
        progressCache[cacheKey(id, type)]?.let { return it.position }
        // Without a cache entry or a cronologia row the position is 0.
        return readableDatabase.rawQuery("SELECT posizione FROM cronologia WHERE tipo=? AND id=?", arrayOf(type,id.toString())).use { if(it.moveToFirst()) it.getLong(0) else 0L }
    }

    /**
     * A new favourite gets ordine one above the current maximum, or 0 when the table is empty.
     * INSERT OR IGNORE leaves an existing favourite's ordine unchanged.
     */
    fun setFavorite(id:Int, type:String, add:Boolean) {
        if(add) writableDatabase.execSQL("""INSERT OR IGNORE INTO preferito(tipo,id,ordine)
                   VALUES(?,?,(SELECT IFNULL(MAX(ordine),-1)+1 FROM preferito))""",arrayOf(type,id.toString()))
        else writableDatabase.delete("preferito","tipo=? AND id=?",arrayOf(type,id.toString()))
    }
    /**
     * Same cache-first lookup as getPosition, returning (0, 0) when nothing is known.
     */
    fun getProgress(id: Int, type: String): Pair<Long, Long> {
        progressCache[cacheKey(id, type)]?.let { return Pair(it.position, it.duration) }
        return readableDatabase.rawQuery("SELECT posizione,durata FROM cronologia WHERE tipo=? AND id=?", arrayOf(type,id.toString())).use { if(it.moveToFirst()) Pair(it.getLong(0),it.getLong(1)) else Pair(0L,0L) }
    }

    // Aggiorna subito la cache e scrive la cronologia in background.
    fun saveProgress(type:String,id:Int,name:String,position:Long,duration:Long,containerId:Int,season:Int,episode:Int) {
        // The cache is updated before queuing, so getPosition and getProgress see the value at
        // once. The single-thread historyExecutor applies the writes in call order.
        progressCache[cacheKey(id, type)]=WatchState(id,position,duration,System.currentTimeMillis())
        historyExecutor.execute(HistoryWriter(this,type,id,name,position,duration,containerId,season,episode))
    }

    /**
     * True when a preferito row exists for the pair, even if its section is now hidden.
     */
    fun isFavorite(id: Int, type: String): Boolean = readableDatabase.rawQuery("SELECT 1 FROM preferito WHERE tipo=? AND id=?",arrayOf(type,id.toString())).use { it.moveToFirst() }

    /**
     * Returns 0 for an empty canale table; replacePrograms treats that as no archive.
     */
    fun maxCatchUpDays(): Int = readableDatabase.rawQuery("SELECT IFNULL(MAX(archivio_giorni),0) FROM canale", null).use { if(it.moveToFirst()) it.getInt(0) else 0 }

    // Canali preferiti, nell'ordine scelto dall'utente.
    fun getTvGuide(now:Long): List<OraInTvRow> {
        // Maps each favourite channel id to its index in getTvFavorites, which is already ordered
        // by ordine and then rowid.
        val order = getTvFavorites().filter{it.type=="d"}.mapIndexed { i, favorite -> favorite.id to i }.toMap()
        // Takes favourite channels without dedupe and sorts them by that index; sortedBy is
        // stable, so channels with equal keys keep getTvChannels' order.
        return getTvChannels(now, null, false, true).sortedBy { order[it.idCanale] }
    }

}
