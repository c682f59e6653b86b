/*
 * Shows the detail page for one film or series from the IPTV provider. The page starts from what
 * the launching intent carries and fills in as data arrives. onCreate builds a provider client
 * from the active login, reads the extras and sets up hidden views. One coroutine then loads the
 * provider's details (skipped in playlist mode), fades the content in and merges TMDB details on
 * top. For series, bindSeries fills episodes and tmdbId, updatePlayButton picks a suggested
 * episode and season, and selectSeason rebuilds the episode row and asks for each season's
 * metadata once. The activity hands itself to loader, listener and task objects, and playEpisode
 * starts playback with a series stream URL.
 */
package it.sylavan.app

import android.content.Intent
import android.graphics.RenderEffect
import android.graphics.Shader
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.util.Log
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import app.ui.DetailViewTask
import app.ui.Episode
import app.ui.ItemClickListener as EpisodeClickListener
import app.ui.ContentDetails
import app.ui.EpisodeMetadataCoroutine
import app.ui.MetaEpisode
import app.ui.MetadataLoader
import app.ui.MovieDetails
import app.ui.SeriesDetails
import app.ui.EpisodeFocusRunnable
import app.ui.EpisodeHolder
import app.ui.EpisodeRef
import app.ui.KeyHandler
import app.ui.MenuSection
import app.ui.MultiTypeAdapter
import app.ui.PlaybackClickListener
import app.ui.WatchState
import app.ui.SchedaClickListener
import app.ui.SettingsStore
import app.ui.SidebarController
import app.ui.TvDatabase
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.iptv.provider.IptvProviderClient

// Scheda contenuto (film/serie). Locandina e sfondo sfocato compaiono subito dalla copertina
// ricevuta; il contenuto compare con una breve dissolvenza quando i dati sono arrivati.
class SchedaActivity : AppCompatActivity() {
    /**
     * Assigned at the start of onCreate; readIntentExtras and setupViews read them, so any use
     * before that throws because they are lateinit.
     */
    lateinit var deposito: SettingsStore
    lateinit var archivio: TvDatabase
    lateinit var xtream: IptvProviderClient

    /**
     * True only when the intent gave a non-blank stream URL and the active login's type is
     * "playlist"; then no provider details are loaded and the page uses the film layout.
     */
    var playlistMode = false

    /**
     * Exactly "f" takes the film path at load; any other value takes bindSeries, but onResume
     * refreshes the play button only for exactly "s".
     */
    var contentType = "f"
    var contentId = 0
    var title = ""
    var extension = ""

    /**
     * Here it only decides playlistMode.
     */
    var streamUrl = ""

    /**
     * Starts as the intent's cover and is replaced by the provider's or TMDB's image when one is
     * non-empty.
     */
    var coverUrl = ""

    /**
     * All views are lateinit and assigned in findViews, so they can be touched only after
     * setContentView and findViews in onCreate.
     */
    lateinit var titleView: TextView
    lateinit var detailsView: TextView
    lateinit var coverView: ImageView
    lateinit var watchButton: Button
    lateinit var fromStartButton: Button
    lateinit var seasonSelector: Button
    lateinit var favoriteButton: Button
    lateinit var plotView: TextView
    lateinit var peopleView: TextView
    lateinit var episodesLabel: TextView
    lateinit var episodesList: RecyclerView
    lateinit var backgroundView: ImageView
    lateinit var tagsLayout: LinearLayout
    lateinit var columnLayout: LinearLayout
    /**
     * A property named contentView would generate a setter setContentView(View), which clashes
     * with the inherited Activity method of that signature; the JVM name avoids the clash while
     * Kotlin code keeps using contentView.
     */
    @set:JvmName("setContentPanel")
    lateinit var contentView: View
    lateinit var loadingView: View
    lateinit var sideMenu: SidebarController
    /**
     * Makes revealDetails run its fade once, even if it is called again.
     */
    var revealed = false

    /**
     * Sorted by season, then number, in bindSeries; stays empty for films and for series whose
     * provider lists no episodes.
     */
    var episodes: List<Episode> = emptyList()

    // TMDB id of the series (0 when the provider gives none).
    var tmdbId = 0
    // TMDB episode metadata per season, keyed by episode number.
    val loadedSeasons = mutableMapOf<Int, Map<Int, MetaEpisode>>()
    /**
     * Holds seasons already asked for, including requests still in flight, so selectSeason can use
     * the result of add() to skip repeats.
     */
    val requestedSeasons = mutableSetOf<Int>()

    /**
     * Zero means no season chosen yet; updatePlayButton then replaces it with the suggested
     * episode's season.
     */
    var selectedSeason = 0
    /**
     * -1 means no focus move is waiting; moveEpisodeFocus sets it while the target card is not
     * laid out yet, and selectSeason clears it because the adapter is replaced.
     */
    var pendingFocusIndex = -1

    var plot = ""
        set(value) {
            // Setting plot also updates plotView and posts a DetailViewTask, so it may only be
            // assigned after findViews.
            field = value
            plotView.text = value
            titleView.post(DetailViewTask(this, 5))
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scheda)

        deposito = SettingsStore.getInstance(this)
        archivio = TvDatabase.getInstance(this)
        // With no active login, host, user and password all become empty strings, and the client
        // is still built.
        val host = deposito.getActiveLogin()?.host ?: ""
        val username = deposito.getActiveLogin()?.user ?: ""
        val password = deposito.getActiveLogin()?.password ?: ""

        xtream = IptvProviderClient(host, username, password)

        // Order matters: views must exist and extras must be read before setupViews uses title,
        // coverUrl, contentType and playlistMode.
        findViews()
        readIntentExtras()

        setupViews()

        // Details load first, so the content fades in already filled; revealDetails runs whether
        // the load succeeded, failed or was skipped.
        lifecycleScope.launch {
            if (!playlistMode) {
                // A failed provider load (network, incomplete configuration) leaves the page
                // with what the intent gave; it must not crash the screen.
                try {
                if (contentType == "f") bindDetailsUI() else bindSeries()
                } catch (e: CancellationException) { throw e
                } catch (e: Exception) { Log.w("Scheda", "Dettagli del provider non caricati (${e.javaClass.simpleName})") }
            }
            // Without the provider's details (playlist, failed load) the loading text goes.
            if (detailsView.text.toString() == getString(R.string.in_apertura)) detailsView.text = ""
            revealDetails()
            // Runs after the details row is built, because it appends year and genre to that row's
            // current text.
            loadTmdbDetails()
        }
    }

    private fun findViews() {
        titleView = findViewById(R.id.titolo)
        detailsView = findViewById(R.id.dettagli)
        coverView = findViewById(R.id.copertina)
        watchButton = findViewById(R.id.guarda)
        seasonSelector = findViewById(R.id.selettore_stagione)
        favoriteButton = findViewById(R.id.preferito)
        plotView = findViewById(R.id.trama)
        peopleView = findViewById(R.id.persone)
        episodesLabel = findViewById(R.id.etichetta_episodi)
        episodesList = findViewById(R.id.episodi)
        backgroundView = findViewById(R.id.sfondo)
        tagsLayout = findViewById(R.id.pastiglie)
        fromStartButton = findViewById(R.id.dal_principio)
        columnLayout = findViewById(R.id.colonna)
        contentView = findViewById(R.id.contenuto_scheda)
        loadingView = findViewById(R.id.caricamento_scheda)
    }

    /**
     * Missing extras fall back to "f", 0 and empty strings.
     */
    private fun readIntentExtras() {
        contentType = intent.getStringExtra("tipo") ?: "f"
        contentId = intent.getIntExtra("id", 0)
        val rawTitle = intent.getStringExtra("nome") ?: ""
        // Strips a leading language tag, e.g. "4K-IT: Titolo" or "IT | Titolo" becomes "Titolo";
        // if nothing is left, as with "IT:" alone, the raw name is kept.
        title =
                rawTitle.replace(
                                Regex("^\\s*(4K-)?IT\\s*[:|-]\\s*"),
                                ""
                        ).trim()
                        .ifEmpty { rawTitle }
        extension = intent.getStringExtra("estensione") ?: ""

        streamUrl = intent.getStringExtra("stream_url") ?: ""
        coverUrl = intent.getStringExtra("copertina") ?: ""
        // Reads deposito, so this must run after it is assigned in onCreate.
        playlistMode =
                streamUrl.isNotBlank() &&
                        deposito.getActiveLogin()?.type == "playlist"
    }

    private fun setupViews() {
        // Content and background stay hidden until revealDetails fades them in; the loading view
        // starts fully transparent.
        contentView.visibility = View.INVISIBLE
        contentView.alpha = 0f
        backgroundView.visibility = View.INVISIBLE
        loadingView.alpha = 0f
        loadingView.postDelayed(DetailViewTask(this, 4), 160)

        episodesList.layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        // Without an item animator, the range refresh in loadTmdbDetails redraws the cards with no
        // change animation.
        episodesList.itemAnimator = null
        episodesList.setHasFixedSize(true)
        // The list itself does not take focus; the cards and moveEpisodeFocus handle focus.
        episodesList.isFocusable = false

        sideMenu = SidebarController(
            this,
            if (contentType == "f") MenuSection.FILM else MenuSection.SERIE,
            R.id.guarda
        )
        // One KeyHandler instance is shared by the watch button, the season selector and the
        // favorite button.
        val moveFocus = KeyHandler(4, this)
        sideMenu.attachKeyListener(watchButton, moveFocus)
        seasonSelector.setOnKeyListener(moveFocus)
        favoriteButton.setOnKeyListener(moveFocus)
        // The favorite label reflects the database at open time.
        val isFavorite = archivio.isFavorite(contentId, contentType)
        favoriteButton.text =
                getString(
                        if (isFavorite) R.string.nei_preferiti else R.string.hero_preferiti
                )
        favoriteButton.setOnClickListener(SchedaClickListener(this, 1))
        titleView.text = title
        detailsView.text = getString(R.string.in_apertura)
        if (coverUrl.isNotEmpty()) {

            Glide.with(coverView).load(coverUrl).into(coverView)
            loadBackground(coverUrl)
        }

        // Playlist entries also use the film layout, so they never get a season selector or an
        // episode row.
        if ((contentType == "f") || playlistMode) {

            // Film: la colonna si adatta al contenuto e la trama non si allunga
            val columnParams = columnLayout.layoutParams
            columnParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            columnLayout.layoutParams = columnParams
            val plotParams = plotView.layoutParams as LinearLayout.LayoutParams
            plotParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            plotParams.weight = 0f
            plotView.layoutParams = plotParams

            // Progress is treated as seconds, since it is divided by 60 to get minutes.
            val (progress, duration) = archivio.getProgress(contentId, contentType)
            // Resuming is offered only when the "riprendi_ultimo" preference (default true) is on,
            // the duration is known and more than 60 seconds were watched.
            val canResume =
                    deposito.prefs.getBoolean(
                            "riprendi_ultimo",
                            true
                    ) && duration > 0 && progress > 60

            watchButton.text =
                    if (canResume) {
                        // Example: progress 4000 gives 66 minutes, shown as "1h 06m"; progress
                        // 1500 gives "25 min".
                        val minuti = progress / 60
                        getString(
                                R.string.hero_riprendi,
                                if (minuti >= 60) String.format("%dh %02dm", minuti / 60, minuti % 60)
                                else String.format("%d min", minuti)
                        )
                    } else {
                        getString(R.string.guarda)
                    }
            watchButton.setOnClickListener(SchedaClickListener(this, 3))
            // The from-start button is made visible and wired only when resuming is offered.
            if (canResume) {
                fromStartButton.visibility = View.VISIBLE
                fromStartButton.setOnClickListener(
                        PlaybackClickListener(this, duration)
                )
            }
        } else {

            // INVISIBLE keeps the button's space in the layout; bindSeries makes it visible once
            // episodes exist.
            watchButton.visibility = View.INVISIBLE
            seasonSelector.visibility = View.GONE
            fromStartButton.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // Coming back from playback refreshes the suggested episode; preselect is false, so the
        // season in view is kept unless none was chosen.
        if (contentType == "s" &&
                        episodes.isNotEmpty()
        ) {
            lifecycleScope.launch { updatePlayButton(false) }
        }
    }

    private suspend fun loadEpisodeMetadata(
        seasonEpisodes: List<Episode>,
        season: Int
    ) {
        // Cache or TMDB (EpisodeMetadataCoroutine) fills loadedSeasons[season].
        // The result is stored in any case, but the list is only refreshed if the user is still on
        // that season. Otherwise the adapter holds another season's cards, and the range would
        // point at the wrong items.
        // Failures are caught there, and the season leaves requestedSeasons so it can be asked
        // again.
        EpisodeMetadataCoroutine(ArrayList(seasonEpisodes), this, season).run()
    }

    /**
     * Runs loader 4 on the IO dispatcher and merges its result only where it has data, so provider
     * text is never blanked.
     */
    suspend fun loadTmdbDetails() {
        val details = withContext(Dispatchers.IO) { MetadataLoader(4, this@SchedaActivity).load() as ContentDetails }

        // An empty TMDB overview leaves the provider plot or the "no plot" text in place.
        if (details.overview.isNotEmpty()) plot = details.overview

        val image = details.image
        if (image.isNotEmpty()) {
            coverUrl = image

            Glide.with(coverView).load(image).into(coverView)
            // Le card degli episodi mostrano la copertina: vanno ridisegnate
            episodesList.adapter?.let {
                it.notifyItemRangeChanged(0, it.itemCount)
            }
        }

        // Example: with the row cleared in playlist mode and TMDB giving "2021" and "Azione", the
        // row becomes "2021  ·  Azione"; blank entries are dropped and distinct removes only whole
        // entries that repeat exactly.
        val extras = listOf(details.year, details.genre).filter { it.isNotEmpty() }
        if (extras.isNotEmpty()) {
            detailsView.text =
                    (listOf(detailsView.text.toString()) + extras)
                            .filter { !it.isBlank() }
                            .distinct()
                            .joinToString("  ·  ")
        }
    }

    suspend fun updatePlayButton(preselect: Boolean) {
        if (episodes.isEmpty()) return

        // Loader 0 gives the last watch record, or null when there is none.
        val record = withContext(Dispatchers.IO) { MetadataLoader(0, this@SchedaActivity).load() as WatchState? }

        val refs = episodes.map { e -> EpisodeRef(e.id, e.season, e.number) }
        // Riprende l'ultimo episodio visto; se era quasi finito propone il successivo
        val suggestedEpisode =
                if (refs.isEmpty()) null
                else {
                    // Example: with S1E1–S1E3 and the record on S1E2 at 2700 of 3000 (0.9), S1E3
                    // is suggested; at 1000 of 3000, S1E2 is suggested. A finished last episode
                    // wraps to the first, and an unknown id falls back to the first episode.
                    val ordered = refs.sortedWith(compareBy<EpisodeRef>({ it.stagione }, { it.numero }))
                    if (record != null) {
                        val index = ordered.indexOfFirst { it.id == record.id }
                        if (index < 0) ordered.first()
                        else if (record.duration > 0 &&
                                record.position.toDouble() / record.duration >= 0.9)
                            ordered.getOrNull(index + 1) ?: ordered.first()
                        else ordered[index]
                    } else ordered.first()
                }
        if (suggestedEpisode != null) {
            // The suggestion is looked up by id in episodes; if several share an id, the first one
            // wins.
            episodes
                            .find { it.id == suggestedEpisode.id }
                            ?.let {
                                watchButton.text =
                                        getString(
                                                R.string.riproduci_episodio,
                                                it.season,
                                                it.number
                                        )
                                watchButton.setOnClickListener(EpisodeClickListener(this, it, 0))
                                // On the first bind, preselect moves the view to the suggested
                                // season; later calls change it only if it is still 0.
                                if (preselect || selectedSeason == 0)
                                        selectedSeason = it.season
                            }
        }

        // Always rebuilds the episode row, even when no episode was suggested.
        selectSeason(selectedSeason)
    }

    fun selectSeason(season: Int) {
        selectedSeason = season
        // Focus indexes refer to the old adapter, so any pending move is dropped.
        pendingFocusIndex = -1
        seasonSelector.text = getString(R.string.selettore_stagione, season)

        val seasonEpisodes = episodes.filter { it.season == season }
        // A new adapter is built on every call, so the cards always show only this season's
        // episodes.
        episodesList.adapter = MultiTypeAdapter(this, seasonEpisodes, 7)
        episodesList.scrollToPosition(0)

        // Metadata for a season is requested at most once. Nothing is requested when tmdbId
        // is zero or less, or when the season is already loaded. The add() call also fails for a
        // season whose request is still in flight, so fast switching never sends duplicate
        // requests.
        if ((tmdbId <= 0) ||
                        (loadedSeasons.containsKey(season) ||
                                !requestedSeasons.add(season))
        )
                return
        lifecycleScope.launch {
            loadEpisodeMetadata(seasonEpisodes, season)
        }
    }

    /**
     * Runs loader 3 on IO, then fills tmdbId and episodes before anything that reads them,
     * including selectSeason's metadata guard.
     */
    suspend fun bindSeries() {
        val meta = withContext(Dispatchers.IO) { MetadataLoader(3, this@SchedaActivity).load() as SeriesDetails }

        tmdbId = meta.tmdbId
        episodes =
                meta.episodes
                        .sortedWith(compareBy<Episode>({ it.season }, { it.number }))
        withContext(Dispatchers.IO) { MetadataLoader(2, this@SchedaActivity).load() }

        // The season label counts seasons that actually have episodes.
        val totalSeasons = episodes.map { it.season }.distinct().size
        // Example: seasons {1, 2, 3} use the plural string with 3; a single season uses its own
        // string; 0 happens only when there are no episodes.
        val seasonLabel =
                if (totalSeasons <= 0) ""
                else if (totalSeasons == 1) getString(R.string.dettagli_stagione_singola)
                else
                        resources.getQuantityString(
                                R.plurals.dettagli_stagioni,
                                totalSeasons,
                                totalSeasons
                        )
        // Example: "7.5" is formatted through dettagli_voto; "0", "" or any text that does not
        // parse gives "", so the entry is dropped.
        val rating =
                meta.rating
                        .toDoubleOrNull()
                        ?.takeIf { it > 0 }
                        ?.let { getString(R.string.dettagli_voto, it) }
                        ?: ""
        // The year is kept only when the release date has four leading characters, e.g.
        // "2019-05-01" gives "2019"; the season and episode part joins the season label and the
        // episode count with ", ".
        val row =
                listOf(
                                        meta.releaseDate
                                                .take(4)
                                                .takeIf { it.length == 4 }
                                                ?: "",
                                        meta.genre,
                                        if (totalSeasons > 0) {
                                    "$seasonLabel, " +
                                            resources.getQuantityString(
                                                    R.plurals.dettagli_numero_episodi,
                                                    episodes.size,
                                                    episodes.size
                                            )
                                } else "",
                                        rating
                                )
                        .filter { it.isNotEmpty() }
                        .joinToString("  ·  ")
        detailsView.text = row

        val overview = meta.plot
        plot = overview.ifEmpty { getString(R.string.dettagli_nessuna_trama) }
        // For series, director and cast share one line joined by " · "; the film page puts them on
        // separate lines.
        val people =
                    listOf(
                                    if (meta.director.isNotEmpty())
                                            getString(
                                                    R.string.dettagli_regia,
                                                    meta.director
                                            )
                                    else "",
                                    if (meta.cast.isNotEmpty())
                                            getString(
                                                    R.string.dettagli_cast,
                                                    meta.cast
                                            )
                                    else ""
                            )
                            .filter { it.isNotEmpty() }
                            .joinToString(" · ")
        peopleView.text = people

        // With no episodes, only the explanatory label is shown, and returning skips
        // updatePlayButton and selectSeason.
        if (episodes.isEmpty()) {
            watchButton.visibility = View.GONE
            seasonSelector.visibility = View.GONE
            episodesLabel.visibility = View.VISIBLE
            episodesLabel.text = getString(R.string.dettagli_provider_senza_episodi)
            return
        }

        episodesLabel.text = getString(R.string.episodi)
        episodesLabel.visibility = View.VISIBLE
        episodesList.visibility = View.VISIBLE
        watchButton.visibility = View.VISIBLE
        seasonSelector.visibility = View.VISIBLE
        seasonSelector.setOnClickListener(SchedaClickListener(this, 2))
        // preselect is true, so the row opens on the suggested episode's season.
        updatePlayButton(true)
    }

    suspend fun bindDetailsUI() {
        val info = withContext(Dispatchers.IO) { MetadataLoader(1, this@SchedaActivity).load() as MovieDetails }

        // Example: "01:45:00" gives "1h 45m", "00:50" gives "50 min" and "00:05" gives "" because
        // runtimes under ten minutes are dropped; text without a colon, or with hours that do not
        // parse, is shown as given, and unparsable minutes count as 0.
        var runtime = info.duration
        if (runtime.isNotEmpty()) {
                val parts = runtime.split(":")
                if (parts.size >= 2) {
                        val hours = parts[0].toIntOrNull()
                        if (hours != null) {
                                val minutes = parts[1].toIntOrNull() ?: 0
                                runtime =
                                        if (hours == 0 && minutes < 10) ""
                                        else if (hours > 0) "${hours}h ${minutes}m" else "${minutes} min"
                        }
                }
        } else runtime = ""

        val rating =
                info.rating
                        .toDoubleOrNull()
                        ?.takeIf { it > 0 }
                        ?.let { getString(R.string.dettagli_voto, it) }
                        ?: ""
        val row =
                listOf(
                                info.releaseDate
                                        .take(4)
                                        .takeIf { it.length == 4 }
                                        ?: "",
                                info.genre,
                                runtime,
                                rating
                        )
                        .filter { it.isNotEmpty() }
                        .joinToString("  ·  ")
        detailsView.text = row

        val overview = info.plot
        plot = overview.ifEmpty { getString(R.string.dettagli_nessuna_trama) }
        // Director and cast go on separate lines.
        val rows =
                listOf(
                                if (info.director.isNotEmpty())
                                        getString(
                                                R.string.dettagli_regia,
                                                info.director
                                        )
                                else "",
                                if (info.cast.isNotEmpty())
                                        getString(
                                                R.string.dettagli_cast,
                                                info.cast
                                        )
                                else ""
                        )
                        .filter { it.isNotEmpty() }
                        .joinToString("\n")
        peopleView.text = rows

        // The provider's cover replaces both the poster and the blurred background set from the
        // intent.
        val image = info.cover
        if (image.isNotEmpty()) {
                coverUrl = image

                Glide.with(coverView).load(image).into(coverView)
                loadBackground(image)
        }

        // Clearing first keeps the chips from piling up if this method runs again.
        tagsLayout.removeAllViews()
        val chips = mutableListOf<String>()
        // Uses the raw intent name, so quality hints in a stripped prefix such as "4K-IT:" still
        // count.
        val shownTitle = intent.getStringExtra("nome") ?: ""
        val upperTitle = shownTitle.uppercase(Locale.ROOT)
        // Only one quality chip is added, and 4K/UHD wins over FHD/1080; "ITA" is always added,
        // and the extension follows uppercased, e.g. "mkv" becomes "MKV".
        if (upperTitle.contains("4K") || upperTitle.contains("UHD")) chips.add("4K")
        else if (upperTitle.contains("FHD") || upperTitle.contains("1080")) chips.add("FHD")
        chips.add("ITA")
        if (extension.isNotEmpty())
                chips.add(extension.uppercase(Locale.ROOT))
        chips.forEach { tag ->
                val pill =
                        TextView(this).apply {
                                text = tag
                                setTextColor(getColor(R.color.testo_tenue))
                                textSize = 11f
                                setBackgroundResource(R.drawable.pastiglia)
                                // Converts dp to pixels; at density 2.0 the padding is 14 by 6 px
                                // and the end margin is 12 px.
                                val density = resources.displayMetrics.density
                                setPadding(
                                        (7 * density).toInt(),
                                        (3 * density).toInt(),
                                        (7 * density).toInt(),
                                        (3 * density).toInt()
                                )
                                layoutParams =
                                        LinearLayout
                                                .LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                                .apply { marginEnd = (6 * density).toInt() }
                        }
                tagsLayout.addView(pill)
        }
    }

    fun loadBackground(imageUrl: String) {

        Glide.with(backgroundView).load(imageUrl).into(backgroundView)
        // The blur needs API 31 (S) or later; on older versions the background shows unblurred at
        // the alpha set by revealDetails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            backgroundView.setRenderEffect(
                    RenderEffect.createBlurEffect(
                            24f,
                            24f,
                            Shader.TileMode.CLAMP
                    )
            )
        }
    }

    fun moveEpisodeFocus(current: EpisodeHolder, delta: Int) {
        val list = episodesList
        val itemCount = list.adapter?.itemCount ?: 0
        // A holder no longer bound to a position reports -1, and then nothing moves.
        val currentPosition = current.adapterPosition
        if (itemCount == 0 || currentPosition == -1) return

        // Durante i salti rapidi si parte dalla posizione ancora in attesa di fuoco
        val currentIndex =
                if (pendingFocusIndex != -1) pendingFocusIndex else currentPosition
        // Example: with 10 cards at index 8, delta +5 is clamped to 9; pressing again at 9 gives
        // the same index and returns.
        val targetPosition = (currentIndex + delta).coerceIn(0, itemCount - 1)
        if (targetPosition == currentIndex) return
        pendingFocusIndex = targetPosition

        // A card that is already laid out is focused at once; otherwise the list scrolls there and
        // an EpisodeFocusRunnable is posted for the next animation frame, while pendingFocusIndex
        // lets more presses step on from the target.
        val targetCard = list.findViewHolderForAdapterPosition(targetPosition)?.itemView
        if (targetCard != null) {
            targetCard.requestFocus()
            pendingFocusIndex = -1
            return
        }

        list.scrollToPosition(targetPosition)
        list.postOnAnimation(EpisodeFocusRunnable(this, targetPosition, 0))
    }

    fun playEpisode(episode: Episode) {
        val season = episode.season
        val number = episode.number
        // Example: season 1, episode 5 gives "S01 E05".
        val code = String.format("S%02d E%02d", season, number)
        // The path is series/username/password/id.extension with no query parameters, and the
        // extension falls back to "mp4" when empty.
        val contentUrl =
                xtream.buildUrl(
                        listOf(
                                "series",
                                xtream.username,
                                xtream.password,
                                episode.id.toString() +
                                        "." +
                                        episode.extension.ifEmpty { "mp4" }
                        ),
                        emptyMap<String, String>()
                )
        val caption = "$title · $code"

        // Passes the series id as "contenitore" together with the season and episode numbers, with
        // "diretta" false.
        startActivity(
                Intent(this, RiproduzioneActivity::class.java)
                        .putExtra("diretta", false)
                        .putExtra("url", contentUrl)
                        .putExtra("nome", caption)
                        .putExtra("tipo", "s")
                        .putExtra("id", episode.id)
                        .putExtra("contenitore", contentId)
                        .putExtra("stagione", season)
                        .putExtra("episodio", number)
        )
    }

    fun revealDetails() {
        // Later calls do nothing once the content is shown.
        if (revealed) return
        revealed = true

        // The loading view fades out in 100 ms, the background rises to 0.55 alpha in 220 ms and
        // the content to full alpha in 180 ms, each with its own end action.
        loadingView.animate().alpha(0f).setDuration(100).withEndAction(DetailViewTask(this, 1)).start()
        backgroundView.visibility = View.VISIBLE
        backgroundView.alpha = 0f
        backgroundView.animate().alpha(0.55f).setDuration(220).start()

        contentView.visibility = View.VISIBLE
        contentView
                .animate()
                .alpha(1f)
                .setDuration(180)
                .withEndAction(DetailViewTask(this, 2))
                .start()
    }

    /**
     * Examples: normalizeTitle("Il Padrino: Parte II") gives "ilpadrinoparteii"; trimSeparators("
     * - Titolo · ") gives "Titolo", while separators inside the text stay.
     */
    companion object {
        // Minuscole, solo lettere e cifre
        @JvmStatic
        fun normalizeTitle(text: String): String =
                text.lowercase(Locale.ROOT).filter { it.isLetterOrDigit() }

        // Toglie spazi e separatori (trattini, punti, barre...) ai due estremi
        @JvmStatic
        fun trimSeparators(text: String): String =
                text.trim { it.isWhitespace() || it in "-\u2013\u2014\u00b7:|._" }
    }
}
