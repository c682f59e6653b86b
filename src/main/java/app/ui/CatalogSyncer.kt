package app.ui

import android.content.ContentValues
import android.content.Context
import android.util.Log
import android.util.Xml
import app.iptv.provider.IptvProviderClient
import app.ui.CatalogCategory as Category
import app.ui.ChannelRepository as ProviderSource
import app.ui.ExternalEpg as ExternalEpgResult
import app.ui.FonteEpg as EpgSource
import app.ui.LocaleUtils.normalizeLanguage
import app.ui.PlaylistRepository as PlaylistSource
import app.ui.XtreamApiImpl as PortalSource
import app.tls.XmltvUtils
import app.util.AppUtils
import it.sylavan.app.R
import it.sylavan.app.SincronizzaWorker
import java.io.File
import java.io.InputStream
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.GZIPInputStream
import okhttp3.OkHttpClient
import org.xmlpull.v1.XmlPullParser

/**
 * Scarica il catalogo dal provider e lo mette in archivio.
 */
class CatalogSyncer(val context: Context) {

    val store: SettingsStore = SettingsStore.getInstance(context)

    val database: TvDatabase = TvDatabase.getInstance(context)

    /**
     * Sorgente scelta dal login attivo (playlist o portale).
     * Il resto del codice ragiona solo sull'interfaccia comune.
     */
    val source: ProviderSource? = store.activeLogin()?.let { active ->
        runCatching<ProviderSource> {
            // The "stalker" type throws here. runCatching turns that into a null source, and
            // runSync then reports that the provider is not configured.
            when (active.type) {
                "playlist" -> PlaylistSource(active.host, active.epgUrl,
                    active.user, active.password, context)
                "stalker" -> throw UnsupportedOperationException("Stalker Portal non e' ancora disponibile in questa versione")
                else -> PortalSource(IptvProviderClient(
                    active.host, active.user, active.password))
            }
        }.onFailure { problem ->
            android.util.Log.w(TAG, "sorgente non disponibile: ${problem.message}")
        }.getOrNull()
    }

    /**
     * The long read timeout covers large EPG files that are read while streaming.
     */
    val http: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(180, TimeUnit.SECONDS)
        .build()

    companion object {

        private const val TAG = "SylaVan/sync"

        /** Evita sync sovrapposte. */
        @JvmField
        val syncRunning = AtomicBoolean(false)

        /** Richiesta di un nuovo giro arrivata mentre una sync era in corso. */
        @JvmField
        val resyncRequested = AtomicBoolean(false)

        /** Etichette di qualita' o di variante nei nomi dei canali. */
        @JvmField
        val QUALITY_TAG = Regex(
            """\b(4K|UHD|FHD|HEVC|H265|HD|SD|RAW|VIP|MULTI|BACKUP)\b""",
        )

        /**
         * Prefissi tecnici dei canali costruiti dalle parole chiave
         * delle lingue note, sempre seguiti da ':', '|' o '-'.
         * Tipici: "EN: History TV" e il doppio prefisso "4K-US: AMC Premiere"
         * (risoluzione - lingua - nome).
         */
        @JvmField
        val CHANNEL_PREFIX = Regex(
            """^\s*(?:[0-9]K\s*-\s*)?(?:""" +
                LANGUAGE_KEYWORDS.values.flatten().toSet()
                    .sortedByDescending { it.length }
                    .joinToString("|") { Regex.escape(it) } +
                """)\s*[:|\-]\s*""")

        /** Numero finale di tre o piu' cifre nel nome di un canale. */
        @JvmField
        val TRAILING_NUMBER = Regex("""\s+\d{3,}$""")

        /**
         * Abbina gli id dei canali di un file XMLTV ai nomi normalizzati richiesti,
         * leggendo i display-name; si ferma al primo programma.
         */
        @JvmStatic
        fun matchChannelIds(byName: LinkedHashMap<String, MutableList<LiveChannel>>,
                            file: File): LinkedHashMap<String, String> {
            val found = LinkedHashMap<String, String>()
            (if (file.name.endsWith(".gz")) GZIPInputStream(file.inputStream()) else file.inputStream()).use { stream ->
                val parser = Xml.newPullParser()
                // A null encoding lets the parser detect it from the XML declaration.
                parser.setInput(stream, null)
                var channelId: String? = null
                var inDisplayName = false
                var programmesReached = false
                // The loop reads the current event before advancing, so the first event
                // (START_DOCUMENT) is also seen.
                while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                    when (parser.eventType) {
                        XmlPullParser.START_TAG -> when (parser.name) {
                            "channel" -> channelId = parser.getAttributeValue(null, "id")
                            "display-name" -> inDisplayName = true
                            "programme" -> programmesReached = true
                        }
                        XmlPullParser.END_TAG -> if (parser.name == "display-name") inDisplayName = false
                        XmlPullParser.TEXT -> {
                            val id = channelId
                            if (inDisplayName && id != null) {
                                val name = XmltvUtils.normalizeName(parser.text ?: "")
                                val withoutNumber = TRAILING_NUMBER.replace(name, "").trim()
                                // An exact name match always wins and overwrites an earlier match.
                                // A match after removing the number only fills an id that has none
                                // yet. For example, a display-name ending in " 123" matches a
                                // channel whose name lacks the number.
                                // A name with no letter or digit left (another script) matches nothing.
                                if (name.isNotEmpty() && byName.containsKey(name)) {
                                    found[id] = name
                                } else if (withoutNumber != name && byName.containsKey(withoutNumber)
                                    && !found.containsKey(id)) {
                                    found[id] = withoutNumber
                                }
                            }
                        }
                    }
                    // I canali stanno prima dei programmi: qui ci si ferma.
                    if (programmesReached) break
                    parser.next()
                }
            }
            return found
        }

        /**
         * Lingua (o gruppo di paesi) segnata nel nome di una categoria: una parola di paese o di
         * lingua prima del primo separatore ("IT: Sport", "|UK| News", "MX - Cine"); null senza segno.
         */
        @JvmStatic
        fun categoryLanguage(name: String): String? {
            val upper = name.uppercase(Locale.ROOT).trimStart { it in TITLE_SEPARATORS || it.isWhitespace() }
            val cut = upper.indexOfFirst { it in TITLE_SEPARATORS }
            if (cut < 0) return null
            val head = upper.substring(0, cut)
            (LocaleUtils.DEFAULT_MATCHER.value as Regex).find(head)?.let { word ->
                return LANGUAGE_KEYWORDS.entries.first { word.value in it.value }.key
            }
            return Regex("""\p{L}+""").findAll(head).firstNotNullOfOrNull { COUNTRY_LANGUAGE_MAP[it.value] }
        }

        @JvmStatic
        fun logSyncFailure(phase: String, e: Exception, warnings: ArrayList<String>) {
            // Only the exception class name is logged, not its message.
            Log.w(TAG, "$phase non aggiornata (${e.javaClass.simpleName})")
            warnings.add("$phase non aggiornata")
        }
    }

    /** Categorie rimaste e categorie tolte dal filtro della lingua in questo giro. */
    private var visibleCount = 0
    private var otherLanguageCount = 0

    /**
     * Categorie del tipo dato non nascoste dall'utente; con "solo nella mia lingua" restano quelle
     * segnate con la lingua dei contenuti e quelle senza segno.
     */
    fun filterVisibleCategories(type: String, categories: List<Category>): ArrayList<Category> {
        val hidden = database.hiddenCategoryIds(type)
        val lingua = if (store.prefs.getBoolean("solo_italiano", false)) store.getContentLanguage() else null
        val visible = categories.filterTo(ArrayList()) { it.id !in hidden }
        if (lingua != null) {
            val altreLingue = visible.filter { categoryLanguage(it.name).let { mark -> mark != null && mark != lingua } }
            visible.removeAll(altreLingue.toSet())
            otherLanguageCount += altreLingue.size
        }
        visibleCount += visible.size
        Log.i(TAG, "$type: ${visible.size} categorie visibili su ${categories.size}")
        return visible
    }

    fun runSync(): ImportResult {
        // A login that could not build a source ends here, before the VPN check.
        if (!store.hasCredentials() || source == null) {
            return ImportResult(success = false, message = "provider non configurato")
        }
        // Senza tunnel VPN si salta.
        if (!AppUtils.isVpnRequirementMet(context, store)) {
            android.util.Log.w("SylaVan/sync", "niente tunnel VPN: aggiornamento rinviato")
            return ImportResult(success = false, message = "senza VPN")
        }
        // Only one sync runs at a time. A caller that loses the compareAndSet does no work, and
        // only sets resyncRequested so the running sync starts one more pass when it ends.
        if (!syncRunning.compareAndSet(false, true)) {
            android.util.Log.i("SylaVan/sync", "un altro giro e' gia' in corso: lo rifaccio appena finisce")
            resyncRequested.set(true)
            return ImportResult(success = false, message = "sincronizzazione gia' in corso")
        }
        return try {
            // Avvisa subito l'interfaccia dell'avvio.
            ProgressHub.publish(R.string.fase_avvio, 0)
            syncCatalog()
        } finally {
            // This runs even when syncCatalog throws, so the interface always sees the end of the
            // sync and the lock is never left held.
            ProgressHub.publishFinished()
            // syncRunning is cleared before resyncRequested is checked, so the pass started by
            // SincronizzaWorker can take the lock. Any number of requests made during a run
            // collapse into a single new pass.
            syncRunning.set(false)
            // Richieste arrivate mentre si lavorava -> nuovo giro, una volta.
            if (resyncRequested.compareAndSet(true, false)) {
                SincronizzaWorker.startNow(context)
            }
        }
    }

    /**
     * EPG delle fonti PUBBLICHE per i canali senza EPG del provider.
     * Best-effort: se una fonte non risponde si prosegue senza.
     */
    fun loadExternalEpg(channels: List<LiveChannel>): ExternalEpgResult {
        // Solo quelli SENZA EPG del provider
        val senzaEpg = channels.filter { it.epgId.isEmpty() }
        if (senzaEpg.isEmpty()) return ExternalEpgResult(emptyList(), emptyList())
        val programmi = ArrayList<EpgProgram>()
        val collegamenti = ArrayList<EpgLink>()
        val gia = LinkedHashSet<Int>()
        // Lingua SCELTA (non quella di sistema) decide i paesi
        val lingua = store.getContentLanguage()
        val paeseDevice = Locale.getDefault().country
        // Regioni della lingua scelta; il paese del device, se tra queste, va per primo.
        val prefer = LANGUAGE_REGIONS[normalizeLanguage(lingua)].orEmpty()
        val deviceValido = COUNTRY_REGIONS[paeseDevice.uppercase()]?.takeIf { it in prefer }
        // Al massimo due fonti.
        val regioni = buildList {
            deviceValido?.let { add(it) }
            prefer.filterNot { it == deviceValido }.forEach { add(it) }
        }.take(2).map { EpgSource(it) }
            .ifEmpty {
                null
            }
            ?: run {
                android.util.Log.i(TAG, "nessuna fonte EPG pubblica per la lingua scelta")
                return ExternalEpgResult(programmi, collegamenti)
            }
        android.util.Log.i(TAG, "fonti EPG pubbliche: ${regioni.joinToString { it.code.uppercase() }}")
        regioni.forEach { sorgente ->
            val codice = sorgente.code
            // Restano da coprire i canali non ancora collegati da una fonte precedente.
            val residui = senzaEpg.filter { it.epgId.isEmpty() && it.id !in gia }
            if (residui.isEmpty()) return@forEach
            val tmp = File(context.cacheDir, "epg_esterna_$codice.xml")
            try {
                // Si riscarica se il file manca o e' troppo piccolo.
                if (!tmp.exists() || tmp.length() < 1024) {
                    downloadEpg(sorgente.buildUrl, tmp)
                }
                // Canali raggruppati per nome normalizzato, poi abbinati
                // agli id XMLTV della fonte tramite i display-name.
                val perChiave = residui.groupByTo(LinkedHashMap()) { XmltvUtils.normalizeName(it.name) }
                val trovati = matchChannelIds(perChiave, tmp)
                if (trovati.isEmpty()) {
                    return@forEach
                }
                val askedEpg = LinkedHashSet<String>()
                val links = ArrayList<EpgLink>()
                trovati.forEach { (canaleId, chiave) ->
                    perChiave[chiave].orEmpty()
                        .forEach { links += EpgLink(it.id, "ext:$codice:$canaleId") }
                    askedEpg += "ext:$codice:$canaleId"
                }
                val list = parseEpgFile(tmp, askedEpg, "ext:$codice:")
                // Links and programmes are added only after the parse succeeds, so a source that
                // fails adds nothing.
                links.forEach { collegamenti += it; }
                gia.addAll(links.map { it.channelId })
                programmi.addAll(list)
                android.util.Log.i(TAG, "fonte $codice: ${links.size} canali collegati, ${list.size} programmi")
            } catch (e: Exception) {
                android.util.Log.w(TAG, "fonte EPG $codice non disponibile (${e.javaClass.simpleName})")
            } finally {
                // The temporary file is deleted whatever the outcome. Errors while deleting are
                // ignored.
                try {
                    if (tmp.exists()) {
                        tmp.delete()
                    }
                } catch (e: Exception) {
                }
            }
        }
        return ExternalEpgResult(programmi, collegamenti)
    }

    /** Effettua il download completo: canali, palinsesto, film e serie. */
    fun syncCatalog(): ImportResult {
        val database = this.database
        val source = this.source
            ?: return ImportResult(success = false, message = "provider non configurato")
        val warnings = ArrayList<String>()
        var programsImported = 0
        var linkedChannels = 0
        var movies = 0
        var series = 0
        var okChannels = false
        var okStructure = false
        var sourceChannels = listOf<LiveChannel>()

        ProgressHub.publish(R.string.fase_canali, 5)
        source.capabilities()

        // Diretta: categorie + canali.
        try {
            val categories = source.channelCategories()
            val visible = filterVisibleCategories("d", categories)
            val channels = if (visible.isEmpty()) emptyList()
                else source.liveChannels(visible.associateTo(LinkedHashMap()) { it.id to it.name })
            sourceChannels = channels
            // All categories are stored, but channels only for the visible ones. If none are
            // visible, the channels are replaced with an empty list.
            database.replaceChannels(categories, channels)
            okChannels = true
            // okStructure turns true when any one phase succeeds. The sync fails only if channels,
            // movies and series all fail.
            okStructure = true
            android.util.Log.i(TAG, "categorie ${visible.size}, canali ${channels.size}")
        } catch (e: Exception) { logSyncFailure("Diretta", e, warnings) }

        ProgressHub.publish(R.string.fase_palinsesto, 35)
        // Palinsesto: SOLO se i canali sono andati (serve la lista id)
        if (okChannels) try {
            val raw = ArrayList<EpgProgram>()
            var externalLinks = listOf<EpgLink>()
            source.capabilities()
            if (sourceChannels.isNotEmpty()) {
                val askedEpg = LinkedHashSet<String>()
                // This reads the EPG ids just written by replaceChannels, so it needs the channel
                // phase to have succeeded.
                database.readableDatabase.rawQuery(
                    "SELECT DISTINCT epg FROM canale WHERE epg IS NOT NULL AND epg <> ''", null)
                    .use { cursor -> while (cursor.moveToNext()) askedEpg += cursor.getString(0) }
                source.epgUrl()?.takeIf(String::isNotBlank)?.let { url ->
                    val programs = fetchRemoteEpg(url, askedEpg)
                    raw += programs
                    android.util.Log.i(TAG, "EPG: ${askedEpg.size} canali -> ${programs.size} programmi")
                }
                // Seconda fonte: EPG pubbliche per i canali senza EPG del provider.
                try {
                    val external = loadExternalEpg(sourceChannels)
                    raw += external.programs
                    externalLinks = external.links
                    linkedChannels = externalLinks.size
                } catch (e: Exception) { logSyncFailure("Palinsesto esterno", e, warnings) }
            }
            // This is also called when there are no channels, in which case it writes empty lists.
            database.replacePrograms(raw, externalLinks)
            programsImported = raw.size
        } catch (e: Exception) { logSyncFailure("Palinsesto", e, warnings) }

        ProgressHub.publish(R.string.fase_film, 60)
        // Film e serie: esito separato. Se va storta non invalida le altre.
        source.capabilities()

        try {
            movies = syncCategoryType("f", source)
            okStructure = true
        } catch (e: Exception) { logSyncFailure("Film", e, warnings) }

        ProgressHub.publish(R.string.fase_serie, 85)
        source.capabilities()

        try {
            series = syncCategoryType("s", source)
            okStructure = true
        } catch (e: Exception) { logSyncFailure("Serie", e, warnings) }

        // Nessuna fase riuscita: non si aggiorna il timestamp e il warning c'e' gia'.
        if (!okStructure) {
            // This returns the first warning recorded, which belongs to the earliest phase that
            // failed.
            return ImportResult(success = false, message = warnings.firstOrNull() ?: "provider non disponibile")
        }

        // Ricalcolo dei candidati dei consigli
        try {
            // An error here is logged, but it does not stop the timestamp update.
            TvDatabase.rebuildCandidates(database)
        } catch (e: Exception) {
            // Non bloccante
            android.util.Log.w(TAG, "candidati dei consigli non ricalcolati", e)
        }
        val now = System.currentTimeMillis()
        val preferences = store.prefs
        // These are three separate edits, each applied on its own.
        preferences.edit().putLong("ultima_sync", now).apply()
        preferences.edit().putBoolean("catalogo_da_riscaricare", false).apply()
        // Il filtro della lingua non ha lasciato nessuna categoria: la home e le impostazioni lo dicono.
        val filtroTuttoEscluso = visibleCount == 0 && otherLanguageCount > 0
        if (filtroTuttoEscluso) warnings += "filtro lingua"
        preferences.edit().putString("motivo_vuoto", if (filtroTuttoEscluso) "filtro_lingua" else "").apply()
        ProgressHub.publish(R.string.caricamento_finito, 100)

        // Success can still carry warnings from phases that failed.
        return ImportResult(success = true, channelCount = sourceChannels.size, programCount = programsImported,
            linkedChannelCount = linkedChannels, movieCount = movies, seriesCount = series, warnings = warnings)
    }

    /**
     * Quanto indietro tenere il palinsesto: i giorni di catch-up
     * (al massimo 7), altrimenti 3 ore.
     */
    fun epgMaxAgeMillis(): Long {
        val giorni = database.getMaxCatchUpDays().coerceAtMost(7)
        // Examples: 10 catch-up days are capped to 7, giving 604,800,000 ms. A value of 0 or less
        // gives 3 hours, 10,800,000 ms.
        return if (giorni <= 0) 3 * 3_600_000L else giorni * 24L * 60 * 60 * 1000
    }

    /**
     * Scarica l'XMLTV del provider e lo legge in streaming, tenendo solo
     * i canali richiesti e i programmi nella finestra utile (fino a +36h).
     */
    fun fetchRemoteEpg(urlEpg: String, askedEpg: LinkedHashSet<String>): ArrayList<EpgProgram> {
        val oldestKept = System.currentTimeMillis() - epgMaxAgeMillis()
        // 36 h ahead of now is 129,600,000 ms.
        val newestKept = System.currentTimeMillis() + 36 * 3_600_000L
        val raw = ArrayList<EpgProgram>()
        val request = okhttp3.Request.Builder().url(urlEpg)
            // Identita' esplicita.
            .header("User-Agent", "SylaVan/1.0 (Android TV)").build()
        val response = http.newCall(request).execute()
        // The response is closed before throwing. On success the body stream is closed by
        // stream.use.
        if (!response.isSuccessful) {
            response.close()
            throw ProviderHttpException(response.code)
        }
        val body = response.body!!
        var stream: InputStream = body.source().inputStream()
        // Gzip is chosen from the URL suffix, not from the response headers.
        if (urlEpg.endsWith(".gz")) stream = runCatching { GZIPInputStream(stream) }.getOrElse { response.close(); throw it }
        stream.use {
            val parser = Xml.newPullParser()
            parser.setInput(stream, null)
            // streaming: solo l'elemento in corso in memoria
            var eventType = parser.eventType
            var channel: String? = null; var start = 0L; var stop = 0L
            var title: String? = null; var inTitle = false
            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> when
                        (parser.name) {
                        "title" -> inTitle = true
                        "programme" -> {
                            channel = parser.getAttributeValue(null, "channel")
                            start = XmltvUtils.parseTime(parser.getAttributeValue(null, "start"))
                            stop = XmltvUtils.parseTime(parser.getAttributeValue(null, "stop"))
                            title = null
                        }
                    }
                    // Only the first text of the first title element is kept. Later titles, for
                    // example in other languages, are ignored.
                    XmlPullParser.TEXT -> if (inTitle && title == null)
                        title = parser.text?.trim()
                    XmlPullParser.END_TAG -> if (parser.name ==
                        "title") inTitle = false
                        else if (parser.name == "programme") {
                            val key = channel
                            // A programme is kept if it overlaps the window at all, so a show that
                            // started before oldestKept but is still running is included.
                            // Programmes with a zero start, or a stop not after the start, are
                            // dropped.
                            if (key != null && !title.isNullOrEmpty() && start > 0 && stop > start
                                && stop > oldestKept && start < newestKept && key in askedEpg
                            ) {
                                raw.add(EpgProgram(key, start, stop, title, null))
                            }
                            channel = null
                            title = null
                        }
                }
                eventType = parser.next()
            }
        }
        return raw
    }

    /**
     * File XMLTV GIA' scaricato (su disco):
     * stessi criteri di fetchRemoteEpg ma senza re-download,
     * con gli id dei canali preceduti da idPrefix.
     */
    fun parseEpgFile(file: File, askedEpg: LinkedHashSet<String>,
                     idPrefix: String): ArrayList<EpgProgram> {
        val oldestKept = System.currentTimeMillis() - epgMaxAgeMillis()
        val newestKept = System.currentTimeMillis() + 36 * 3_600_000L
        val raw = ArrayList<EpgProgram>()
        (if (file.name.endsWith(".gz")) GZIPInputStream(file.inputStream()) else file.inputStream()).use { stream ->
            val parser = Xml.newPullParser()
            parser.setInput(stream, null)
            // streaming: solo l'elemento in corso in memoria
            var channel: String? = null; var start = 0L; var stop = 0L
            var title: String? = null; var inTitle = false
            while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                when (parser.eventType) {
                    XmlPullParser.START_TAG -> when
                        (parser.name) {
                        "title" -> inTitle = true
                        "programme" -> {
                            channel = parser.getAttributeValue(null, "channel")
                            start = XmltvUtils.parseTime(parser.getAttributeValue(null, "start"))
                            stop = XmltvUtils.parseTime(parser.getAttributeValue(null, "stop"))
                            title = null
                        }
                    }
                    XmlPullParser.TEXT -> if (inTitle && title == null)
                        title = parser.text?.trim()
                    XmlPullParser.END_TAG -> if (parser.name ==
                        "title") inTitle = false
                        else if (parser.name == "programme") { val key = if (channel != null) idPrefix + channel else null
                        if (key != null && !title.isNullOrEmpty() && start > 0 && stop > start
                            && stop > oldestKept && start < newestKept
                            && key in askedEpg
                        ) {
                            raw.add(EpgProgram(key, start, stop, title, null))
                        }
                        channel = null
                        title = null
                    }
                }
                parser.next()
            }
        }
        return raw
    }

    /**
     * Scarica un EPG remoto (OkHttp, timeout lungo, gzip
     * per estensione) direttamente su disco.
     */
    fun downloadEpg(urlEpg: String, tmp: File) {
        val request = okhttp3.Request.Builder().url(urlEpg)
            // Identita' esplicita.
            .header("User-Agent", "SylaVan/1.0 (Android TV)").build()
        val response = http.newCall(request).execute()
        response.use {
            if (!response.isSuccessful) throw ProviderHttpException(response.code)
            val body = response.body ?: error("risposta vuota")
            (if (urlEpg.endsWith(".gz")) GZIPInputStream(body.source().inputStream()) else body.source().inputStream()).use { i -> tmp.outputStream().use { o -> i.copyTo(o) } }
        }
    }

    /**
     * Carica UNA fase di film/serie in uno STAGING temporaneo, poi sostituisce in UNA transazione.
     * Se la fase fallisce, le tabelle vere restano intatte.
     */
    fun syncCategoryType(type: String, source: ProviderSource): Int {
        val categories = if (type == "f") source.movieCategories() else source.seriesCategories()
        val visible = filterVisibleCategories(type, categories)
        val categoryNames = visible.associateTo(LinkedHashMap()) { it.id to it.name }
        val titles = if (visible.isEmpty()) emptyList()
            else if (type == "f") source.movieTitles(categoryNames) else source.seriesTitles(categoryNames)
        val db = database.writableDatabase
        // Tabelle di staging dallo schema reale, senza copiare i dati.
        val couples = listOf("gruppo" to "staging_gruppo", "titolo" to "staging_titolo")
        for ((live, stage) in couples) {
            // This drops any staging table left over on this connection by an earlier run that
            // failed.
            db.execSQL("DROP TABLE IF EXISTS $stage")
            // "WHERE 0" matches no rows, so this copies only the columns of the live table. The
            // later "INSERT ... SELECT *" depends on the staging table having the same column
            // order.
            db.execSQL("CREATE TEMP TABLE $stage AS SELECT * FROM $live WHERE 0")
        }
        try {
            db.beginTransaction()
            try {
                // ordine is the position in the full provider list, hidden categories included, so
                // the provider's order is kept.
                categories.forEachIndexed { position, category -> db.insert("staging_gruppo", null, ContentValues().apply {
                    put("tipo", type); put("id", category.id); put("nome", category.name); put("ordine", position)
                }) }
                db.compileStatement("INSERT INTO\n" +
                           "                       staging_titolo(tipo,id,nome,copertina,categoria,estensione,voto,aggiunto,stream_url,voto_num)\n" +
                           "                       VALUES(?,?,?,?,?,?,?,?,?,?)").use { statement ->
                    titles.forEachIndexed { index, title ->
                        if (index % database.batchSize == 0) db.yieldIfContendedSafely()
                        statement.clearBindings()
                        statement.bindString(1, type); statement.bindLong(2, title.titleId.toLong()); statement.bindString(3, title.name)
                        statement.bindString(4, title.cover); statement.bindString(5, title.categoryId); statement.bindString(6, title.extension)
                        statement.bindString(7, title.rating); statement.bindLong(8, title.addedAt); statement.bindString(9, title.streamUrl)
                        // A rating that is not a number is stored as 0.0 in voto_num, while voto
                        // keeps the original text.
                        statement.bindDouble(10, title.rating.toDoubleOrNull() ?: 0.0); statement.executeInsert()
                    }
                }
                db.setTransactionSuccessful()
            } finally { db.endTransaction() }
            // The swap runs only after the staging transaction has committed. If loading into
            // staging throws, the live gruppo and titolo rows for this type are left as they were.
            db.beginTransaction()
            try {
                // All rows of this type are replaced. When every category is hidden, titles is
                // empty and the type ends up with no titles.
                db.delete("gruppo", "tipo=?", arrayOf(type))
                db.delete("titolo", "tipo=?", arrayOf(type))
                db.execSQL("INSERT INTO gruppo SELECT * FROM staging_gruppo")
                db.execSQL("INSERT INTO titolo SELECT * FROM staging_titolo")
                db.setTransactionSuccessful()
            } finally { db.endTransaction() }
        } finally {
            // runCatching keeps a failed drop from replacing the exception that is already
            // propagating.
            couples.forEach { (_, stage) -> runCatching { db.execSQL("DROP TABLE IF EXISTS $stage") } }
        }
        Log.i(TAG, "tipo $type: ${visible.size} categorie, ${titles.size} titoli")
        return titles.size
    }
}

// The store's and database's calls under the names this file uses.
private fun SettingsStore.activeLogin() = getActiveLogin()
private fun TvDatabase.hiddenCategoryIds(type: String) = getHiddenIds(type)
private fun TvDatabase.getMaxCatchUpDays() = maxCatchUpDays()
private val EpgSource.code get() = codice

// LocaleUtils keeps its tables untyped; these are their typed views.
@Suppress("UNCHECKED_CAST")
private val LANGUAGE_KEYWORDS get() = LocaleUtils.LANGUAGE_KEYWORDS as Map<String, List<String>>
@Suppress("UNCHECKED_CAST")
private val LANGUAGE_REGIONS get() = LocaleUtils.LANGUAGE_REGIONS as Map<String, List<String>>
@Suppress("UNCHECKED_CAST")
private val COUNTRY_REGIONS get() = LocaleUtils.COUNTRY_REGIONS as Map<String, String>
@Suppress("UNCHECKED_CAST")
private val COUNTRY_LANGUAGE_MAP get() = LocaleUtils.COUNTRY_LANGUAGE_MAP as Map<String, String>
@Suppress("UNCHECKED_CAST")
private val TITLE_SEPARATORS get() = CategoryFilters.titleSeparators as Set<Char>
