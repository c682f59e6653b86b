/*
 * The home screen: onCreate binds the views, sets up the row list and its focus manager, and then
 * shows either the process-wide cached snapshot or a placeholder with no data. The rest of
 * start-up (initHome) runs in a coroutine posted after the window is ready. showContent turns a
 * HomeSnapshot into one of two screens: an empty-state message with an optional action, or the row
 * adapter plus a hero carousel of up to five featured items. The fields featured, heroIndex and
 * isBackgroundSwapped hold the carousel state, which showContent, showHero, moveHero and
 * updateHeroDots all share. The isStarted and isResumed flags gate refreshWhenVisible and
 * startSyncIfNeeded.
 */
package it.sylavan.app

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.iptv.provider.IptvProviderClient
import app.tasks.TaskRunnable
import app.ui.ActionClickListener
import app.ui.ActionClickListener2
import app.ui.offerCategoryProposal
import app.ui.loadHome
import app.ui.initHome
import app.ui.DeferredUiAction
import app.ui.HomeCallback
import app.ui.HomeClickListener
import app.ui.HomeElement
import app.ui.HomeRiga as HomeRow
import app.ui.HomeFotografia as HomeSnapshot
import app.ui.HomeRowsBuilder
import app.ui.HomeTask
import app.ui.RowDiffCallback
import app.ui.KeyHandler
import app.ui.KeyNavigationListener3
import app.ui.MenuSection
import app.ui.PageStepClickListener
import app.ui.PanelFocus
import app.ui.ProgressHub
import app.ui.RenderingBudget
import app.ui.RowAdapter
import app.ui.RowFocusManager
import app.ui.SettingsStore
import app.ui.SidebarController
import app.ui.SyncScheduler
import app.ui.TvDatabase
import app.util.AppUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import androidx.recyclerview.widget.DiffUtil
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView.RecycledViewPool
import android.os.SystemClock

class HomeActivity : AppCompatActivity() {
    companion object {
        // Cache process-level della home già costruita.
        @Volatile var cachedContent: HomeSnapshot? = null
        // The update check runs once per process, from the deferred start-up (initHome).
        @Volatile var updateCheckStarted = false
    }
    lateinit var archivio: TvDatabase
    lateinit var storage: SettingsStore
    lateinit var helper: IptvProviderClient
    lateinit var compositore: HomeRowsBuilder
    lateinit var sideMenu: SidebarController
    lateinit var rows: RecyclerView
    lateinit var messageView: TextView
    lateinit var messageAction: Button
    lateinit var heroBackground: ImageView
    lateinit var heroBackgroundTwo: ImageView
    lateinit var heroKicker: TextView
    lateinit var heroTitle: TextView
    lateinit var heroDetails: TextView
    lateinit var heroSynopsis: TextView
    lateinit var heroWatch: Button
    lateinit var heroFavorite: Button
    lateinit var heroDetailsButton: Button
    lateinit var heroDots: LinearLayout
    lateinit var heroPrevious: Button
    lateinit var heroNext: Button
    /**
     * Per-device budget that supplies the row view cache size, the row alignment duration and the
     * hero fade duration.
     */
    lateinit var renderConfig: RenderingBudget
    lateinit var navigation: RowFocusManager
    /**
     * Bound to the main looper, so autoAdvanceTask runs on the UI thread.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * Holds at most five items, chosen in showContent; heroIndex is a valid index only while this
     * list is non-empty.
     */
    var featured: List<HomeElement> = emptyList()
    var heroIndex = 0
    /**
     * Starts true, so the first showHero loads into heroBackgroundTwo and fades out
     * heroBackground; each showHero call flips it.
     */
    var isBackgroundSwapped = true
    var isStarted = false
    /**
     * The explicit JVM names make the accessors isHomeResumed and setHomeResumed instead of the
     * default isResumed and setResumed.
     */
    @get:JvmName("isHomeResumed") @set:JvmName("setHomeResumed")
    var isResumed = false
    var isLoading = false
    @JvmField
    var isSyncing = false
    /**
     * Makes sure DeferredUiAction is posted only by the first showContent call that reaches the
     * rows branch.
     */
    var isFirstBind = true
    val viewPool = RecycledViewPool()
    /**
     * Keys in the form "type:id", copied from the snapshot; showHero checks the current item
     * against them.
     */
    var favoriteKeys: Set<String> = emptySet()
    var rowsAdapter: RowAdapter? = null
    var lastRows: List<HomeRow> = emptyList()
    /**
     * The running loadHome coroutine; it is cancelled before a new one starts and on pause, so
     * this activity drives at most one load at a time.
     */
    var heroJob: Job? = null
    var hasReportedFullyDrawn = false
    /**
     * False until the first empty state is shown, so hidePanel receives true only on that first
     * call.
     */
    var actionsShown = false
    /**
     * Posted 8000 ms after each resume and 14000 ms after each manual moveHero.
     */
    val autoAdvanceTask = TaskRunnable(10, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        // Must be assigned before the row cache size and RowFocusManager below read it.
        renderConfig = RenderingBudget.forDevice(this)
        archivio = TvDatabase.getInstance(applicationContext)

        rows = findViewById(R.id.righe)
        messageView = findViewById(R.id.messaggio)
        messageAction = findViewById(R.id.messaggio_azione)
        heroBackground = findViewById(R.id.hero_sfondo)
        heroBackgroundTwo = findViewById(R.id.hero_sfondo_due)
        heroKicker = findViewById(R.id.hero_cappello)
        heroTitle = findViewById(R.id.hero_titolo)
        heroDetails = findViewById(R.id.hero_dettagli)
        heroSynopsis = findViewById(R.id.hero_trama)
        heroWatch = findViewById(R.id.hero_guarda)
        heroFavorite = findViewById(R.id.hero_preferito)
        heroDetailsButton = findViewById(R.id.hero_dettagli_tasto)
        heroDots = findViewById(R.id.hero_punti)
        heroPrevious = findViewById(R.id.hero_indietro)
        heroNext = findViewById(R.id.hero_avanti)
        heroPrevious.setOnClickListener(PageStepClickListener(this, 0))
        heroNext.setOnClickListener(PageStepClickListener(this, 1))

        // With itemAnimator null, the updates that DiffUtil dispatches in showContent appear
        // without item animations.
        rows.layoutManager = HomeRowsLayoutManager(this)
        rows.setHasFixedSize(true)
        rows.setItemViewCacheSize(renderConfig.cacheRigheHome)
        rows.itemAnimator = null
        navigation = RowFocusManager(
            rows,
            heroWatch,
            HomeTask(this, 5),
            HomeTask(this, 6),
            HomeTask(this, 7),
            renderConfig.durataAllineamentoRigheMs
        )
        // Left from the Watch button goes to the sidebar entry; up points back to the button
        // itself, so focus stays on it.
        heroWatch.nextFocusLeftId = R.id.lat_home
        heroWatch.nextFocusUpId = R.id.hero_guarda
        heroWatch.setOnKeyListener(KeyHandler(2, this))
        sideMenu = SidebarController(this, MenuSection.HOME, R.id.hero_guarda)
        ProgressHub.observe(this) { HomeTask(this, 8).invoke() }

        // The cache is read once into a local, so a concurrent write cannot change it between the
        // null check and its use.
        val immediate = cachedContent
        if (immediate != null) {
            // With reportDisplayed true, an all-empty cached snapshot still leads to the
            // empty-state message, and the cache is written again.
            showContent(immediate, reportDisplayed = true)
        } else {
            // Nessuna home in cache: schermata di preparazione senza dati.
            heroKicker.setText(getString(R.string.home_preparazione))
            heroTitle.setText(getString(R.string.app_name))
            heroDetails.setText(getString(R.string.home_preparazione_dettaglio))
            heroSynopsis.setText("")
            heroWatch.visibility = View.INVISIBLE
            heroFavorite.visibility = View.INVISIBLE
            heroDetailsButton.visibility = View.INVISIBLE
            heroPrevious.visibility = View.INVISIBLE
            heroNext.visibility = View.INVISIBLE
            messageView.visibility = View.GONE
            messageAction.visibility = View.GONE
            rows.visibility = View.GONE
            sideMenu.setPaused(true)
        }

        // Il resto dell'avvio viene rimandato a quando la finestra è pronta.
        val startedAt = SystemClock.elapsedRealtime()
        // Posting on the decor view delays the work until the view is attached, and lifecycleScope
        // cancels the coroutine if the activity is destroyed.
        window.decorView.post { lifecycleScope.launch { initHome(startedAt, savedInstanceState == null) } }
    }

    override fun onPause() {
        super.onPause()
        isResumed = false
        // Stops a pending home load and the queued autoAdvanceTask, so neither acts on a paused
        // screen.
        heroJob?.cancel()
        handler.removeCallbacks(autoAdvanceTask)
    }
    override fun onResume() {
        super.onResume()
        isResumed = true
        // Resumes that arrive before isStarted is set skip the refresh and the sync offer.
        if (isStarted) { refreshWhenVisible(); startSyncIfNeeded() }
        // Removing before posting leaves exactly one pending autoAdvanceTask.
        handler.removeCallbacks(autoAdvanceTask)
        handler.postDelayed(autoAdvanceTask, 8000L)
    }
    fun showContent(content: HomeSnapshot, reportDisplayed: Boolean) {
        // Rows without elements are dropped first, so a snapshot whose rows are all empty counts
        // as empty.
        val sections = ArrayList(content.righe.filter { it.elementi.isNotEmpty() })

        if (reportDisplayed && sections.isEmpty()) {
            // Nessuna riga da mostrare: messaggio con l'eventuale azione suggerita.
            messageView.visibility = View.VISIBLE
            val senzaCredenziali = !storage.hasCredentials()
            // The VPN check runs only when credentials exist, so the messages take priority in
            // this order: credentials, then VPN, then language filter, then the generic text.
            val vpnMancante = !senzaCredenziali && !AppUtils.isVpnRequirementMet(this, storage)
            messageView.setText(when {
                senzaCredenziali -> getString(R.string.primo_avvio)
                vpnMancante -> getString(R.string.vpn_prima_di_scaricare)
                storage.prefs.getString("motivo_vuoto", "") == "filtro_lingua" ->
                    getString(R.string.avviso_filtro_tutto_escluso)
                else -> getString(R.string.catalogo_in_aggiornamento)
            })
            heroDetails.text = ""
            heroSynopsis.text = ""
            // Follows the same priority as the message; the generic case offers no action.
            val azione: Pair<Int, HomeTask>? = when {
                senzaCredenziali -> Pair(R.string.home_configura, HomeTask(this, 2))
                vpnMancante -> Pair(R.string.home_apri_vpn, HomeTask(this, 3))
                storage.prefs.getString("motivo_vuoto", "") == "filtro_lingua" ->
                    Pair(R.string.home_apri_impostazioni, HomeTask(this, 4))
                else -> null
            }
            if (azione == null) {
                messageAction.visibility = View.GONE
                PanelFocus.hidePanel(sideMenu, rows, null, !actionsShown)
                actionsShown = true
            } else {
                messageAction.setText(azione.first)
                messageAction.visibility = View.VISIBLE
                messageAction.setOnClickListener(ActionClickListener2(azione, 0))
                sideMenu.attachKeyListener(messageAction, KeyNavigationListener3(2))
                PanelFocus.hidePanel(sideMenu, rows, messageAction, !actionsShown)
                actionsShown = true
            }
            // A sync is queued whenever credentials exist, even when the VPN message is shown.
            if (storage.hasCredentials()) SyncScheduler.enqueueSyncNow(this)
            return
        }

        // Without reportDisplayed, an empty result returns here and leaves the current screen
        // untouched.
        if (sections.isEmpty()) return

        messageView.visibility = View.GONE
        messageAction.visibility = View.GONE
        PanelFocus.showPanel(sideMenu, rows, R.id.hero_guarda)
        heroWatch.visibility = View.VISIBLE
        heroFavorite.visibility = View.VISIBLE
        heroDetailsButton.visibility = View.VISIBLE
        heroPrevious.visibility = View.VISIBLE
        heroNext.visibility = View.VISIBLE
        favoriteKeys = content.preferiti

        val currentAdapter = rowsAdapter
        // The first non-empty content creates the adapter; later calls diff against the adapter's
        // current rows.
        if (currentAdapter == null) {
            val adapter = RowAdapter(sections, viewPool, navigation, renderConfig,
                HomeTask(this, 1), HomeCallback(this))
            rows.adapter = adapter
            navigation.pruneStale()
            rowsAdapter = adapter
        } else {
            // List inequality compares the rows element by element through HomeRow's equals, so
            // identical content skips the diff.
            if (sections != currentAdapter.rows) {
                val previousRows = currentAdapter.rows
                // The diff is computed against the old list, and the new list is assigned before
                // dispatching, so the bind calls triggered by the dispatch read the new rows.
                val result = DiffUtil.calculateDiff(RowDiffCallback(previousRows, sections))
                currentAdapter.rows = sections
                result.dispatchUpdatesTo(currentAdapter)
                currentAdapter.focusManager.pruneStale()
            }
        }
        lastRows = sections

        // The current hero item is remembered by (type, id). For example, if B was shown from
        // [A,B,C] and the new list is [X,B,A], heroIndex becomes 1; if B is gone, it falls back to
        // 0.
        val currentSelection = featured.getOrNull(heroIndex)?.let { current ->
            Pair(current.type, current.elementId)
        }
        // The recommendations row is matched by its localized title; without it, the first row is
        // used.
        val recommended = sections.find { it.titolo == getString(R.string.riga_consigli) }
            ?.elementi
            ?: sections.firstOrNull()?.elementi
            ?: emptyList()
        featured = recommended.take(5)
        heroIndex = featured.indexOfFirst { Pair(it.type, it.elementId) == currentSelection }
            .let { position -> if (position >= 0) position else 0 }
        if (featured.isNotEmpty()) {
            val newCurrent = featured[heroIndex]
            val newSelection = Pair(newCurrent.type, newCurrent.elementId)
            // If the same item is still selected and the hero no longer shows the app-name
            // placeholder, only the dots are redrawn; otherwise the hero is rebuilt without a
            // fade.
            if (currentSelection == newSelection && heroTitle.text != getString(R.string.app_name)) updateHeroDots()
            else showHero(newCurrent, animate = false)
        }
        if (reportDisplayed) cachedContent = content
        if (reportDisplayed && !hasReportedFullyDrawn) {
            hasReportedFullyDrawn = true
            reportFullyDrawn()
        }
        if (isFirstBind) {
            isFirstBind = false
            // Prima visualizzazione: azione rimandata a dopo il layout del tasto Guarda.
            heroWatch.post(DeferredUiAction(this, 1))
        }
    }
    fun openItem(item: HomeElement, posterView: View?) {
        val itemType = item.type
        val itemId = item.elementId
        // Items of type "d" skip the detail screen: they start playback with the channel id and a
        // one-element list, using a fade transition.
        if (itemType == "d") {
            startActivity(
                Intent(this, RiproduzioneActivity::class.java)
                    .putExtra("diretta", true)
                    .putExtra("canale", itemId)
                    .putExtra("lista", intArrayOf(itemId))
            )
            @Suppress("DEPRECATION")
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            return
        }

        // Transizione home <-> dettaglio: zoom dalla card di partenza (`makeScaleUpAnimation`),
        // dissolvenza solo se manca la vista.
        val posterUrl = item.coverUrl
        // The scale-up starts from the poster's top-left corner at its full size; with no poster
        // view, the options are null.
        val animation = posterView?.let {
            android.app.ActivityOptions.makeScaleUpAnimation(
                it, 0, 0, it.width, it.height
            ).toBundle()
        }
        startActivity(
            Intent(this, SchedaActivity::class.java)
                .putExtra("tipo", itemType)
                .putExtra("id", itemId)
                .putExtra("nome", item.name)
                .putExtra("copertina", posterUrl)
                .putExtra("estensione", item.extension)
                .putExtra("stream_url", item.streamUrl),
            animation
        )
        // The fade applies only when there is no scale-up animation.
        if (posterView == null) {
            @Suppress("DEPRECATION")
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }
    fun refreshWhenVisible() {
        if (!isStarted || !isResumed) return
        val locked = !storage.hasCredentials()
        sideMenu.applyLock(locked)
        // Any earlier load is cancelled, so results from an older load cannot overwrite a newer
        // one.
        heroJob?.cancel()
        heroJob = lifecycleScope.launch { loadHome(this@HomeActivity) }
    }
    fun updateHeroDots() {
        heroDots.removeAllViews()
        // With fewer than two items, the dots are cleared and none are drawn.
        if (featured.size < 2) return
        val density = resources.displayMetrics.density
        featured.indices.forEach { i ->
            val dot = View(this)
            // At density 2.0, the active dot is 32 by 12 px, each other dot is 12 by 12 px, and
            // every dot has a 10 px end margin.
            val dotWidth = ((if (i == heroIndex) 16f else 6f) * density).toInt()
            val dotHeight = (6 * density).toInt()
            val spacing = (5 * density).toInt()
            val params = LinearLayout.LayoutParams(dotWidth, dotHeight)
            params.marginEnd = spacing
            dot.layoutParams = params
            dot.setBackgroundColor(getColor(if (i == heroIndex) R.color.accento else R.color.testo_debole))
            dot.alpha = if (i == heroIndex) 1f else 0.45f
            heroDots.addView(dot)
        }
    }
    fun showHero(item: HomeElement, animate: Boolean) {
        // The position shown is 1-based; heroIndex 2 of five items shows 3 and 5.
        heroKicker.text = getString(R.string.hero_in_evidenza, heroIndex + 1, featured.size)
        val itemName = item.name
        val coverUrl = item.coverUrl
        val typeId = item.type
        heroTitle.text = itemName
        val typeLabel = when (typeId) {
            "f" -> getString(R.string.film)
            "s" -> getString(R.string.serie)
            else -> getString(R.string.diretta)
        }
        val genre = item.category
        val ratingNum = item.rating.toDoubleOrNull()
        // A rating of "7.8" becomes "★ 7.8" (String.format uses the default locale's decimal
        // separator); a non-numeric rating yields an empty label.
        val ratingLabel = if (ratingNum != null) String.format("★ %.1f", ratingNum) else ""
        // Blank parts are dropped, so an item with no genre and no rating shows only its type
        // label.
        val infoParts = listOf(typeLabel, genre, ratingLabel).filter { !it.isBlank() }
        heroDetails.text = infoParts.joinToString("   ·   ")
        heroSynopsis.text = ""

        // The two image views alternate: the one not currently visible receives the new cover.
        val newBackground = if (isBackgroundSwapped) heroBackgroundTwo else heroBackground
        val oldBackground = if (isBackgroundSwapped) heroBackground else heroBackgroundTwo
        if (coverUrl.isNotEmpty()) {
            // override(1280, 720) caps the decoded size regardless of the source image.
            com.bumptech.glide.Glide.with(newBackground)
                .load(coverUrl)
                .centerCrop()
                .override(1280, 720)
                .into(newBackground)
        } else newBackground.setImageDrawable(null)

        val duration = renderConfig.durataDissolvenzaHeroMs
        // Without animation, running fades are cancelled before the alphas are set, so an
        // interrupted fade cannot leave both images partly visible.
        if (animate && duration > 0L) {
            newBackground.animate().alpha(1f).setDuration(duration).start()
            oldBackground.animate().alpha(0f).setDuration(duration).start()
        } else {
            newBackground.animate().cancel()
            oldBackground.animate().cancel()
            newBackground.alpha = 1f
            oldBackground.alpha = 0f
        }
        isBackgroundSwapped = !isBackgroundSwapped

        // For example, a film with id 42 gives the key "f:42".
        val favoriteKey = "$typeId:${item.elementId}"
        heroFavorite.text = if (favoriteKey in favoriteKeys) getString(R.string.hero_preferito_attivo) else getString(R.string.hero_preferiti)
        val position = item.position
        val totalDuration = item.duration
        // position is divided by 60 to get minutes, so it is in seconds: 4500 gives "1h 15m", 600
        // gives "10 min", and 60 or less shows the play label.
        val watchLabel = if (totalDuration > 0L && position > 60L) {
            val minutes = position / 60L
            val timeString = if (minutes >= 60L) String.format("%dh %02dm", minutes / 60L, minutes % 60L) else String.format("%d min", minutes)
            getString(R.string.hero_riprendi, timeString)
        } else getString(R.string.hero_riproduci)
        heroWatch.text = watchLabel
        // The listeners are rebound on every call, so they always act on the item currently shown.
        heroWatch.setOnClickListener(HomeClickListener(this, item, 0))
        heroDetailsButton.setOnClickListener(HomeClickListener(this, item, 1))
        heroFavorite.setOnClickListener(ActionClickListener(this, favoriteKey, item, 4))
        updateHeroDots()
    }
    fun startSyncIfNeeded() {
        // Needs start-up done, the screen resumed, no sync running and credentials present.
        if (!isStarted || !isResumed || isSyncing || !storage.hasCredentials()) return
        lifecycleScope.launch { offerCategoryProposal(this@HomeActivity) }
    }
    fun moveHero(step: Int) {
        if (featured.isEmpty()) return
        // Wraps in both directions for steps up to the list size: with five items, index 0 with
        // step -1 becomes 4, and index 4 with step +1 becomes 0.
        heroIndex = (heroIndex + step + featured.size) % featured.size
        showHero(featured[heroIndex], animate = true)

        // A manual step pushes the next autoAdvanceTask run back to 14 seconds.
        handler.removeCallbacks(autoAdvanceTask)
        handler.postDelayed(autoAdvanceTask, 14000L)
    }
}
