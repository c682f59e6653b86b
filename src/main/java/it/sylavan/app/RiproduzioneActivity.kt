package it.sylavan.app

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.ActionLambda
import app.ui.CallbackHolder
import app.ui.Scelta
import app.ui.ActionClickListener as ChoiceClickListener
import app.ui.ContentCard
import app.ui.PlayerControlsListener
import app.ui.DelayedSeek
import app.ui.DelayedUiTask
import app.ui.DialogShowListener
import app.ui.EpgProgram
import app.ui.localDayBounds
import app.ui.FocusListener
import app.ui.FrameRateMatcher
import app.ui.KeyHandler
import app.ui.PlaybackListener
import app.ui.PlaybackTask
import app.ui.PlayerCloseAction
import app.ui.PlayerDismissListener
import app.ui.PlayerFactory
import app.ui.PlayerOptionsController
import app.ui.MultiTypeAdapter as ScheduleAdapter
import app.ui.SeekListener
import app.ui.SettingsStore
import app.ui.Fonte as StreamSource
import app.ui.TvDatabase
import app.ui.UniqueIndexPicker
import androidx.media3.exoplayer.ExoPlayer
import androidx.appcompat.app.AppCompatActivity
import app.iptv.provider.IptvProviderClient
import net.NetworkWatcher
import pool.RetryLimiter
import app.tls.ArchiveQueries
import app.util.AppUtils
import androidx.media3.common.MediaItem
import androidx.lifecycle.Lifecycle
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Player a schermo intero per canali in diretta, film ed episodi.
 *
 * Extras: diretta (default true), canale, lista (canali da sfogliare), url, nome, tipo,
 * id, contenitore, stagione, episodio.
 */
class RiproduzioneActivity : AppCompatActivity() {

    lateinit var preferences: SettingsStore
    lateinit var archivio: TvDatabase

    lateinit var playerView: PlayerView
    lateinit var loadingView: View
    lateinit var infoPanel: IptvProviderClient
    /** Controller custom in overlay: Formato/Audio/Sottotitoli/Fonte. */
    lateinit var optionsController: PlayerOptionsController

    /** Striscia informativa: canale e programma in onda. */
    lateinit var stripView: View
    lateinit var stripChannelText: TextView
    lateinit var stripProgramText: TextView

    /** Elenco dei programmi del giorno scelto. */
    lateinit var scheduleList: RecyclerView

    /** Pannello palinsesto. */
    lateinit var schedulePanel: View

    /** Navigazione giorni nel palinsesto (solo se il canale ha un archivio). */
    lateinit var dayRow: View
    lateinit var dayNameText: TextView
    lateinit var dayPrevButton: Button
    lateinit var dayNextButton: Button
    /**
     * Range 0 = today, negative = past archive days, up to 1 = tomorrow.
     */
    var dayOffset = 0

    /** Programma in replay. null = siamo allineati al live. */
    var currentProgram: EpgProgram? = null

    // ── Controlli playback ──
    lateinit var timelineRow: View
    lateinit var timelineBar: SeekBar
    lateinit var positionText: TextView
    lateinit var durationText: TextView
    lateinit var playPauseButton: Button
    lateinit var formatButton: Button
    lateinit var audioButton: Button
    lateinit var subtitleButton: Button
    lateinit var sourceButton: Button
    var player: ExoPlayer? = null

    /** Adattatore frame-rate collegato al player corrente. */
    var frameRateAdapter: FrameRateMatcher? = null

    /** Canale in onda e la sua posizione nell'elenco per lo sfoglio. */
    var channelId = 0
    var channelPosition = 0
    /** Canale in onda (null per film ed episodi). */
    var channel: ContentCard? = null

    var itemId = 0
    var containerId = 0
    var seasonNumber = 0
    var episodeNumber = 0

    // Barra di avanzamento: posizione scelta dall'utente e non ancora applicata.
    var isSeeking = false
    /**
     * In ms; null means no position is pending on the bar.
     */
    var seekTarget: Long? = null

    // Indice della fonte selezionata e guardia per il cambio automatico (una sola volta).
    var sourceIndex = 0
    var hasAutoSwitched = false

    // Incremented whenever pending callbacks are cancelled.
    var generation = 0L

    /** Programmi del giorno mostrato nel pannello palinsesto. */
    var dayPrograms: List<EpgProgram> = emptyList()

    /** "lunedì 25" */
    val weekdayFormat = SimpleDateFormat("EEEE d", Locale.getDefault())

    var isLive = true
    var streamUrl = ""
    /** Indirizzo in riproduzione. */
    var currentUrl = ""
    var itemName = ""

    /** Canali da sfogliare. */
    var channelIds = IntArray(0)
    /** Tipo dell'elemento VOD (default "f"). */
    var itemType = "f"

    /** Fonti di riproduzione del canale in onda. */
    var sources: List<StreamSource> = emptyList()

    /** Vero dal primo READY dell'elemento in corso. */
    var started = false

    val sourcePicker = UniqueIndexPicker()

    val retryLimiter = RetryLimiter(23)

    val handler = Handler(Looper.getMainLooper())
    val resetSourcesRunnable = DelayedUiTask(this, 2)
    val stripHideRunnable = DelayedUiTask(this, 3)

    val networkCallback = NetworkWatcher(2, this)

    /** "HH:mm" */
    // The schedule rows (MultiTypeAdapter) use it too.
    val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    val uiRefreshRunnable = PlaybackTask(this, 0)

    val saveProgressRunnable = PlaybackTask(this, 1)

    /** Listener del player. */
    val playerListener = PlaybackListener(this)

    val watchdogRunnable = PlaybackTask(this, 2)

    var pendingRetry: DelayedSeek? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_riproduzione)
        preferences = SettingsStore.getInstance(this)
        archivio = TvDatabase.getInstance(this)

        playerView = findViewById(R.id.lettore)
        loadingView = findViewById(R.id.caricamento)
        infoPanel = IptvProviderClient(findViewById<View>(R.id.pannello))
        stripView = findViewById(R.id.striscia)
        stripChannelText = findViewById(R.id.striscia_canale)
        stripProgramText = findViewById(R.id.striscia_programma)

        timelineRow = findViewById(R.id.riga_timeline)
        timelineBar = findViewById(R.id.timeline)
        positionText = findViewById(R.id.posizione_video)
        durationText = findViewById(R.id.durata_video)
        playPauseButton = findViewById(R.id.play_pausa)
        formatButton = findViewById(R.id.formato)
        audioButton = findViewById(R.id.audio)
        subtitleButton = findViewById(R.id.sottotitoli)
        sourceButton = findViewById(R.id.fonte)
        scheduleList = findViewById(R.id.palinsesto)
        scheduleList.layoutManager = LinearLayoutManager(this)
        schedulePanel = findViewById(R.id.palinsesto_pannello)
        dayRow = findViewById(R.id.giorni)
        dayNameText = findViewById(R.id.giorno_nome)
        dayPrevButton = findViewById(R.id.giorno_prima)
        dayNextButton = findViewById(R.id.giorno_dopo)
        dayPrevButton.setOnClickListener(PlayerControlsListener(this, 4))
        dayNextButton.setOnClickListener(PlayerControlsListener(this, 5))
        // Left and right stay within the day row (each button points to itself at the edge); down
        // goes to the programme list.
        dayPrevButton.nextFocusRightId = R.id.giorno_dopo
        dayPrevButton.nextFocusLeftId = R.id.giorno_prima
        dayNextButton.nextFocusLeftId = R.id.giorno_prima
        dayNextButton.nextFocusRightId = R.id.giorno_dopo
        dayPrevButton.nextFocusDownId = R.id.palinsesto
        dayNextButton.nextFocusDownId = R.id.palinsesto
        // Controller Formato/Audio/Sottotitoli/Fonte.
        val optionsView = findViewById<View>(R.id.opzioni)
        val optionsList = findViewById<RecyclerView>(R.id.opzioni_elenco)
        optionsController = PlayerOptionsController(optionsView, optionsList, preferences).apply {
            applyResizeMode(this@RiproduzioneActivity.playerView)
        }
        // Nessun player ancora: il controller resta legato solo alla vista.
        optionsController.player = null
        optionsController.playerView = playerView

        // The screen stays on while the player view is shown.
        playerView.keepScreenOn = true

        readIntentExtras(intent)

        // Controlli nascosti di default: si aprono al primo tasto del telecomando (vedi onKeyDown).
        playerView.useController = false

        playPauseButton.setOnClickListener(PlayerControlsListener(this, 6))
        formatButton.setOnClickListener(PlayerControlsListener(this, 0))
        audioButton.setOnClickListener(PlayerControlsListener(this, 1))
        subtitleButton.setOnClickListener(PlayerControlsListener(this, 2))
        sourceButton.setOnClickListener(PlayerControlsListener(this, 3))
        timelineBar.setOnSeekBarChangeListener(SeekListener(this))
        timelineBar.setOnKeyListener(KeyHandler(3, this))
        timelineBar.setOnFocusChangeListener(FocusListener(1, this))

        onBackPressedDispatcher.addCallback(this, CallbackHolder(this, 3))
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Con il pannello informativo a schermo i tasti non vanno al player.
        if ((infoPanel.host as View).visibility == View.VISIBLE) {
            return super.onKeyDown(keyCode, event)
        }
        // Durante il caricamento resta attivo solo INDIETRO.
        if (loadingView.visibility == View.VISIBLE && (infoPanel.host as View).visibility != View.VISIBLE && keyCode != KeyEvent.KEYCODE_BACK) {
            return true
        }
        if (schedulePanel.visibility == View.VISIBLE) {
            // Sulla riga dei giorni SX sposta il focus; altrove chiude il pannello.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && dayRow.hasFocus()) return super.onKeyDown(keyCode, event)
            // Any other key goes to default handling, so UP and DOWN scroll the list instead of
            // switching channels.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                schedulePanel.visibility = View.GONE; return true
            }
            return super.onKeyDown(keyCode, event)
        }
        // Con la striscia a schermo i tasti la tengono aperta.
        if (stripView.visibility == View.VISIBLE) {
            // While the strip is visible, keys restart the 6 s hide timer and then get default
            // handling, so the arrows move focus among the strip controls instead of switching
            // channels.
            scheduleStripHide(); return super.onKeyDown(keyCode, event)
        }
        // Apre striscia e controlli.
        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
            keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
            (!isLive && (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN))
        ) {
            // In live mode RIGHT, UP and DOWN are left out of the check above, so they reach the
            // channel and guide cases below; in VOD every arrow only opens the strip.
            updateStrip(); playPauseButton.post(DelayedUiTask(this, 0)); return true
        }
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_CHANNEL_UP -> { // canale precedente
                // With fewer than two channels there is nothing to switch to; the key is still
                // consumed so it does not fall through to default handling.
                if (channelIds.size < 2) return true
                // Adding the list size before the modulo keeps the index non-negative, so with 5
                // channels at position 0 the result is (0 - 1 + 5) % 5 = 4, the last channel.
                channelPosition = (channelPosition - 1 + channelIds.size) % channelIds.size
                channelId = channelIds[channelPosition]; startPlayback(); return true
            }
            KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN -> { // canale successivo
                if (channelIds.size < 2) return true
                // Wraps forward past the end: at position 4 of 5 the result is (4 + 1 + 5) % 5 =
                // 0, the first channel.
                channelPosition = (channelPosition + 1 + channelIds.size) % channelIds.size
                channelId = channelIds[channelPosition]; startPlayback(); return true
            }
            KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_GUIDE, KeyEvent.KEYCODE_INFO -> { // pannello palinsesto
                if (channel == null) return true
                dayOffset = 0  // parte da oggi
                loadDayPrograms()
                // loadDayPrograms leaves the panel hidden when today has no programmes, so the
                // focus task is posted only when the panel actually opened.
                if (schedulePanel.visibility == View.VISIBLE) scheduleList.post(DelayedUiTask(this, 1))
                return true
            }
            else -> return super.onKeyDown(keyCode, event)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Progress must be saved before readIntentExtras overwrites itemId and itemType, otherwise
        // the old position would be stored under the new item.
        saveProgress()
        setIntent(intent)
        readIntentExtras(intent)
        playerView.useController = false
        // Once stopped, onStart starts the new item; starting it here too would start it twice.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) checkConfigAndPlay()
    }

    override fun onStart() {
        super.onStart()
        (getSystemService(ConnectivityManager::class.java))
            ?.registerDefaultNetworkCallback(networkCallback)
        checkConfigAndPlay()
        // Removing first keeps a single pending start task when onStart runs more than once.
        handler.removeCallbacks(uiRefreshRunnable)
        handler.post(uiRefreshRunnable)
    }

    override fun onStop() {
        super.onStop()
        // Unregistering a callback that is not registered throws; that case is ignored here.
        try {
            (getSystemService(ConnectivityManager::class.java))
                ?.unregisterNetworkCallback(networkCallback)
        } catch (e: Exception) { /* già deregistrato */ }
        // Must run before releasePlayer: saveProgress returns early once player is null.
        saveProgress()
        releasePlayer()
        handler.removeCallbacks(saveProgressRunnable)
        handler.removeCallbacks(uiRefreshRunnable)
    }

    fun readIntentExtras(intent: Intent) {
        isLive = intent.getBooleanExtra("diretta", true)
        channelId = intent.getIntExtra("canale", 0)
        streamUrl = intent.getStringExtra("url") ?: ""
        itemName = intent.getStringExtra("nome") ?: ""
        itemType = intent.getStringExtra("tipo") ?: "f"
        itemId = intent.getIntExtra("id", 0)
        containerId = intent.getIntExtra("contenitore", 0)
        seasonNumber = intent.getIntExtra("stagione", 0)
        episodeNumber = intent.getIntExtra("episodio", 0)
        // Elenco dei canali da sfogliare; senza elenco si sfoglia solo il canale di partenza.
        val list = intent.getIntArrayExtra("lista") ?: intArrayOf(channelId)
        channelIds = list
        // If the starting channel is not in the list, position falls back to 0, so the next
        // channel key moves relative to the first entry, not to the channel on screen.
        val pos = channelIds.indexOf(channelId)
        channelPosition = if (pos >= 0) pos else 0
    }

    fun showVpnPanel() {
        stripView.visibility = View.GONE
        schedulePanel.visibility = View.GONE
        IptvProviderClient.bindPanel(
            infoPanel,
            getString(R.string.vpn_titolo),
            AppUtils.vpnMessage(this),
            AppUtils.vpnActions(this, preferences, infoPanel, PlayerCloseAction(this, 4))
        )
    }

    fun showLoading() {
        // Keeps the error or VPN panel from being covered by the loading view.
        if ((infoPanel.host as View).visibility == View.VISIBLE) return
        handler.removeCallbacks(stripHideRunnable)
        stripView.visibility = View.GONE
        loadingView.visibility = View.VISIBLE
        // Moves focus off the strip controls that were just hidden.
        playerView.requestFocus()
    }

    fun showPanelMessage(title: String, message: String, actions: List<Pair<String, () -> Unit>>) {
        // The guard lets this run before onCreate has bound the loading view.
        if (::loadingView.isInitialized) loadingView.visibility = View.GONE
        stripView.visibility = View.GONE
        schedulePanel.visibility = View.GONE
        IptvProviderClient.bindPanel(infoPanel, title, message, actions)
    }

    /** Scelta audio/sottotitoli/fonte in un dialogo. */
    fun showOptionsMenu(title: String, choices: List<Scelta>, anchor: View?) {
        // With no choices no dialog is shown at all.
        if (choices.isEmpty()) return
        // The strip must not auto-hide while the dialog is open.
        handler.removeCallbacks(stripHideRunnable)
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_scelte_player)
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND) // scurisce il film sotto
            attributes = attributes.apply { dimAmount = 0.72f }
        }
        dialog.findViewById<TextView>(R.id.titolo_scelte).text = title
        val list = dialog.findViewById<LinearLayout>(R.id.elenco_scelte)
        val scrollView = dialog.findViewById<ScrollView>(R.id.scorrimento_scelte)
        val density = resources.displayMetrics.density
        var active: View? = null // voce attiva
        for (choice in choices) {
            val item = Button(this, null, 0, R.style.TastoSylaVan)
            val label = choice.etichetta
            item.text = if (choice.selezionata) getString(R.string.player_scelta_attiva, label) else label
            item.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
            ).apply { topMargin = (5f * density).toInt() }
            item.setOnClickListener(ChoiceClickListener(choice, dialog, this, 7))
            // If several choices are marked active, the last one wins; it is handed to the show
            // listener together with the scroll view.
            if (choice.selezionata) active = item
            list.addView(item)
        }
        dialog.setOnShowListener(DialogShowListener(dialog, density, list, scrollView, active))
        dialog.setOnDismissListener(PlayerDismissListener(this, anchor))
        dialog.show()
    }

    /** Nasconde la striscia dopo 6 s senza tasti. */
    fun scheduleStripHide() {
        handler.removeCallbacks(stripHideRunnable)
        handler.postDelayed(stripHideRunnable, hidingDelayMs.toLong())
    }

    /** Riapre l'indirizzo corrente partendo da [position] (ms); 0 = dall'inizio. */
    fun seekTo(position: Long) {
        val url = currentUrl
        if (url.isBlank()) return
        // Drops any position still pending on the bar so a later commitSeek does not apply it
        // again.
        seekTarget = null
        isSeeking = false
        showLoading()
        val mediaPlayer = player ?: return
        val mediaItem = MediaItem.fromUri(url)
        // position is in ms; 0 or less takes the plain path with no start position.
        if (position > 0) {
            mediaPlayer.setMediaItem(mediaItem, position)
        } else {
            mediaPlayer.setMediaItem(mediaItem)
        }
        mediaPlayer.prepare()
        mediaPlayer.playWhenReady = true
    }

    /** Avvia il canale [channelId] in diretta, oppure [streamUrl] per film ed episodi. */
    fun startPlayback() {
        // Clearing the replay programme puts the player back in line with live.
        currentProgram = null
        val url: String
        val resumePosition: Long
        if (isLive) {
            val iptvChannel = archivio.getChannel(channelId)
            if (iptvChannel == null) {
                showPanelMessage(
                    getString(R.string.errore_riproduzione),
                    getString(R.string.canale_non_presente),
                    listOf(Pair(getString(R.string.indietro), PlayerCloseAction(this, 1)))
                )
                return
            }
            channel = iptvChannel
            // Solo i provider Xtream forniscono le credenziali per le fonti d'archivio.
            val iptvLoginInfo = preferences.getActiveLogin()
            // Other provider types get a null client, so the archive sources are built without
            // credentials.
            val client = if (iptvLoginInfo != null && iptvLoginInfo.type == "xtream")
                IptvProviderClient(iptvLoginInfo.host, iptvLoginInfo.user, iptvLoginInfo.password) else null
            sources = ArchiveQueries.buildSources(client, archivio, channelId)
            // The source index and the auto-switch guard are reset per channel, so each channel
            // may switch automatically once.
            sourceIndex = 0
            hasAutoSwitched = false
            optionsController.sources = ArchiveQueries.labelsFor(this, sources)
            optionsController.selectedIndex = 0
            optionsController.changeListener = ActionLambda(3, this)
            if (optionsController.isShown()) optionsController.showOptions()
            // The first source is the one played; if it has no address the error panel is shown.
            url = sources.firstOrNull()?.url ?: ""
            if (url.isBlank()) {
                showPanelMessage(
                    getString(R.string.errore_riproduzione),
                    getString(R.string.indirizzo_stream_mancante),
                    listOf(Pair(getString(R.string.indietro), PlayerCloseAction(this, 2)))
                )
                return
            }
            preferences.prefs.edit().putInt("ultimo_canale", channelId).apply()
            // Live history entries carry no position or duration.
            archivio.saveProgress("d", channelId, iptvChannel.name, 0L, 0L, 0, 0, 0)
            resumePosition = 0L
        } else {
            if (streamUrl.isEmpty()) {
                showPanelMessage(
                    getString(R.string.errore_riproduzione),
                    getString(R.string.indirizzo_stream_mancante),
                    listOf(Pair(getString(R.string.indietro), PlayerCloseAction(this, 3)))
                )
                return
            }
            // VOD: una fonte singola. Riparte da dove eri se "riprendi_ultimo" è attivo.
            channel = null
            sources = emptyList()
            sourceIndex = 0
            optionsController.sources = emptyList()
            optionsController.changeListener = null
            url = streamUrl
            val (savedPos, savedDuration) = archivio.getProgress(itemId, itemType)
            // savedPos is in seconds; resuming is on unless "riprendi_ultimo" is explicitly false.
            resumePosition = if (preferences.prefs.getBoolean("riprendi_ultimo", true) && savedPos > 0L) savedPos else 0L
            // History is written with the previously saved position, before playback can change
            // it.
            archivio.saveProgress(itemType, itemId, itemName, savedPos, savedDuration, containerId, seasonNumber, episodeNumber)
        }
        currentUrl = url
        // Never below 1, so a VOD with no source list still counts as one source.
        val sourceCount = if (sources.size < 1) 1 else sources.size
        val selected = sourceIndex
        // Pending callbacks of the previous item are dropped before the new one starts.
        cancelPendingCallbacks()
        retryLimiter.queue.clear()
        sourcePicker.reset(sourceCount, selected)
        (infoPanel.host as View).visibility = View.GONE
        schedulePanel.visibility = View.GONE
        started = false
        showLoading()

        // The player is reused when switching channel; a new one is built only on first start or
        // after releasePlayer in onStop.
        val mediaPlayer = player ?: createPlayer().also { player = it }
        val mediaItem = MediaItem.fromUri(url)
        // Solo un VOD con id riprende dalla posizione salvata (in secondi).
        val startPosition = if (!isLive && itemId != 0) resumePosition * 1000 else 0L
        if (startPosition > 0) {
            mediaPlayer.setMediaItem(mediaItem, startPosition)
        } else {
            mediaPlayer.setMediaItem(mediaItem)
        }
        mediaPlayer.prepare()
        mediaPlayer.playWhenReady = true
        if (!isLive && itemId != 0) {
            // Removed first so only one delayed task is queued, 15 s after start.
            handler.removeCallbacks(saveProgressRunnable)
            handler.postDelayed(saveProgressRunnable, 15000)
        }
    }

    /** Salva la posizione del VOD (in secondi) se la durata è nota. */
    fun saveProgress() {
        val mediaPlayer = player ?: return
        // Live, items without id and unknown duration (0 or less) are not saved.
        if (isLive || itemId == 0 || mediaPlayer.duration <= 0) return
        // Stored in whole seconds: 95 400 ms becomes 95.
        archivio.saveProgress(itemType, itemId, itemName, mediaPlayer.currentPosition / 1000,
            mediaPlayer.duration / 1000, containerId, seasonNumber, episodeNumber)
    }

    /** Sposta la posizione scelta sulla barra di [delta] ms senza applicarla subito. */
    fun seekRelative(delta: Long) {
        val mediaPlayer = player ?: return
        val duration = mediaPlayer.duration
        if (isLive || duration <= 0) return // live o durata non ancora nota: i tasti non fanno nulla
        // Repeated presses build on the pending target, not the playing position: two +10 000 ms
        // presses from 60 s give 80 s.
        val current = seekTarget ?: mediaPlayer.currentPosition
        // Clamped to the media length, so rewinding past the start lands on 0.
        val target = (current + delta).coerceIn(0L, duration)
        // isSeeking stops updatePlayerUi from overwriting the bar while a target is pending.
        isSeeking = true; seekTarget = target
        positionText.text = formatDuration(target)
        // Scaled to 0..1000: a 30 min target in a 120 min item gives 250.
        timelineBar.progress = ((target * 1000L) / duration).toInt().coerceIn(0, 1000)
        scheduleStripHide()
    }

    fun createPlayer(): ExoPlayer {
        val mediaPlayer = PlayerFactory.create(this, isLive)
        val matcher = FrameRateMatcher(this, playerView)
        matcher.player = mediaPlayer
        // The adapter is hooked into the player only when enabled.
        if (matcher.supported) {
            mediaPlayer.addListener(matcher)
            mediaPlayer.setVideoFrameMetadataListener(matcher)
            Log.i("SylaVan-FrameRate", "adattamento=sempre")
        }
        // Stored even when disabled, so releasePlayer can still clear its fields.
        frameRateAdapter = matcher
        // Registered here and removed in releasePlayer.
        mediaPlayer.addListener(playerListener)
        playerView.player = mediaPlayer
        optionsController.player = mediaPlayer
        optionsController.playerView = playerView
        return mediaPlayer
    }

    fun releasePlayer() {
        // Callbacks are cancelled before the player goes away.
        cancelPendingCallbacks()
        // L'adattatore va scollegato prima del rilascio del player.
        frameRateAdapter?.let {
            val p = it.player
            if (it.supported && p != null) {
                p.removeListener(it)
                // Only cleared when the player still holds this adapter, as set in createPlayer.
                p.clearVideoFrameMetadataListener(it)
                it.requestFrameRate(0f)
            }
            it.player = null
            it.lastFrameTimeUs = -9_223_372_036_854_775_807L
            it.recentIntervals.clear()
        }
        frameRateAdapter = null
        player?.let {
            it.removeListener(playerListener)
            it.stop()
            it.release()
        }
        this.player = null
        playerView.player = null
        // The guard lets this run before onCreate has bound the loading view.
        if (::loadingView.isInitialized) loadingView.visibility = View.GONE
        started = false
        handler.removeCallbacks(stripHideRunnable)
    }

    /** Annulla i callback ancora in coda. */
    fun cancelPendingCallbacks() {
        generation++
        handler.removeCallbacks(watchdogRunnable)
        handler.removeCallbacks(resetSourcesRunnable)
        handler.removeCallbacks(saveProgressRunnable)
        // The single pending callback is removed from the handler and forgotten.
        pendingRetry?.let { handler.removeCallbacks(it) }
        pendingRetry = null
    }

    /** Senza provider mostra l'errore; senza VPN pronta mostra il pannello VPN; altrimenti avvia. */
    fun checkConfigAndPlay() {
        // Provider configuration is checked before the VPN, so a missing provider always shows its
        // own error.
        if (!preferences.hasCredentials()) {
            showPanelMessage(
                getString(R.string.errore_riproduzione),
                getString(R.string.provider_configurazione_mancante),
                listOf(Pair(getString(R.string.indietro), PlayerCloseAction(this, 0)))
            )
            return
        }
        if (!AppUtils.isVpnRequirementMet(this, preferences)) { showVpnPanel(); return }
        startPlayback()
    }

    /** Applica la posizione scelta sulla barra. */
    fun commitSeek() {
        // Without a pending target nothing is moved, but the flags are still reset.
        seekTarget?.let { player?.seekTo(player!!.currentMediaItemIndex, it) }
        seekTarget = null
        isSeeking = false // la barra torna a seguire la riproduzione
        updatePlayerUi()
        scheduleStripHide()
    }

    /** Carica nel pannello i programmi del giorno [dayOffset] del canale in onda. */
    fun loadDayPrograms() {
        val iptvChannel = channel ?: return
        // From local midnight of the chosen day to the next one.
        val (dayStart, dayEnd) = localDayBounds(dayOffset)
        val list = archivio.getProgram(dayStart, dayEnd, iptvChannel.epg)
        dayPrograms = list
        // Nessun palinsesto oggi: resta la sola striscia.
        if (list.isEmpty() && dayOffset == 0) {
            updateStrip()
            return
        }
        scheduleList.adapter = ScheduleAdapter(this, dayPrograms)
        schedulePanel.visibility = View.VISIBLE
        val archiveDays = iptvChannel.archiveDays
        // Day navigation exists only for channels with an archive.
        dayRow.visibility = if (archiveDays > 0) View.VISIBLE else View.GONE
        dayNameText.text = when (dayOffset) {
            -1 -> getString(R.string.giorno_ieri)
            0 -> getString(R.string.giorno_oggi)
            1 -> getString(R.string.giorno_domani)
            else -> weekdayFormat.format(Date(dayStart))
        }
        // Back reaches -archiveDays and forward stops at tomorrow: with archiveDays 3 the offsets
        // run from -3 to 1.
        dayPrevButton.isEnabled = dayOffset > -archiveDays
        dayNextButton.isEnabled = dayOffset < 1
        dayPrevButton.alpha = if (dayPrevButton.isEnabled) 1.0f else 0.35f
        dayNextButton.alpha = if (dayNextButton.isEnabled) 1.0f else 0.35f
    }

    /** Aggiorna pulsante play-pausa, barra del tempo (solo VOD e replay) ed etichette delle opzioni. */
    fun updatePlayerUi() {
        // Guard for calls that arrive before onCreate has bound the controls.
        if (!::playPauseButton.isInitialized) return
        playPauseButton.setText(
            if (player?.playWhenReady == true) R.string.player_pausa else R.string.player_riproduci
        )
        // Timeline solo per VOD e replay.
        timelineRow.visibility = if (isLive && currentProgram == null) View.GONE else View.VISIBLE
        // Pulsante fonte solo in diretta con più di una fonte.
        sourceButton.visibility = if (isLive && sources.size > 1) View.VISIBLE else View.GONE
        formatButton.text = getString(R.string.player_valore, getString(R.string.player_formato), optionsController.getFormatLabel())
        // Audio needs at least two tracks to offer a choice; subtitles need just one, since
        // turning them off is also a choice.
        audioButton.isEnabled = optionsController.getTracks(1).size > 1
        audioButton.text = getString(R.string.player_valore, getString(R.string.player_audio), optionsController.getTrackLabel(1) ?: optionsController.rootView.context.getString(R.string.player_audio))
        subtitleButton.isEnabled = optionsController.getTracks(3).isNotEmpty()
        subtitleButton.text = getString(R.string.player_valore, getString(R.string.player_sottotitoli), optionsController.getTrackLabel(3) ?: optionsController.rootView.context.getString(R.string.opz_niente))
        if (sourceButton.visibility == View.VISIBLE) {
            sourceButton.text = getString(R.string.player_valore, getString(R.string.player_fonte), optionsController.sources.getOrNull(optionsController.selectedIndex) ?: "")
        }
        // La barra non segue la riproduzione mentre l'utente la sposta.
        if ((isLive && currentProgram == null) || player == null || player!!.duration <= 0 || isSeeking) return
        positionText.text = formatDuration(player!!.currentPosition)
        durationText.text = formatDuration(player!!.duration)
        // Same 0..1000 scale as seekRelative: 45 min of 90 min gives 500.
        timelineBar.progress = ((player!!.currentPosition * 1000L) / player!!.duration).toInt().coerceIn(0, 1000)
    }

    /**
     * Mostra la striscia informativa:
     *   - DIRETTA: nome del canale e programma in onda, oppure "senza palinsesto".
     *   - REPLAY: canale e programma rivisto, con l'invito a tornare alla diretta.
     *   - VOD: solo il titolo.
     */
    fun updateStrip() {
        val program = currentProgram
        // Replay needs the channel; without it the strip is not shown.
        if (isLive && program != null) {
            val start = program.startTime
            val iptvChannel = channel ?: return
            stripChannelText.text = "↺ ${getString(R.string.catchup_replay)}   ${iptvChannel.name}"
            stripProgramText.text = "${weekdayFormat.format(Date(start))} ${timeFormat.format(Date(start))}  ${program.title}   ·   ${getString(R.string.catchup_torna_diretta)}"
        } else if (isLive) {
            val iptvChannel = channel ?: return
            stripChannelText.text = iptvChannel.name
            val epgId = iptvChannel.epg
            val now = System.currentTimeMillis()
            // Programma in onda adesso, se il palinsesto lo conosce.
            val guide = if (epgId.isNotEmpty()) {
                // Picks the programme with start <= now < end; if several overlap, the latest
                // start wins.
                archivio.readableDatabase.rawQuery(
                    "SELECT epg, inizio, fine, titolo, IFNULL(descrizione,'') FROM programma\n               WHERE epg = ? AND inizio <= ? AND fine > ? ORDER BY inizio DESC LIMIT 1",
                    arrayOf(epgId, now.toString(), now.toString())
                ).use { cursor ->
                    if (cursor.moveToFirst()) EpgProgram(
                        cursor.getString(0), cursor.getLong(1), cursor.getLong(2),
                        cursor.getString(3), cursor.getString(4)
                    ) else null
                }
            } else null
            val line = if (guide != null)
                "${timeFormat.format(Date(guide.startTime))} - ${timeFormat.format(Date(guide.endTime))}  ${guide.title}" +
                    "   ·   ${getString(R.string.guida_canale)}"
            else getString(R.string.senza_palinsesto) + "   ·   ${getString(R.string.guida_canale)}"
            stripProgramText.text = line
        } else {
            stripChannelText.text = itemName
            stripProgramText.text = ""
        }
        updatePlayerUi()
        stripView.visibility = View.VISIBLE
        scheduleStripHide()
    }

    /** Passa alla fonte [index] del canale in onda. */
    fun selectSource(index: Int) {
        // An out-of-range index is ignored.
        val source = sources.getOrNull(index) ?: return
        val url = source.url
        // Pending callbacks of the previous source are dropped before switching.
        cancelPendingCallbacks()
        sourceIndex = index
        currentUrl = url
        optionsController.selectedIndex = index
        if (optionsController.isShown()) optionsController.showOptions()
        player?.let {
            it.setMediaItem(MediaItem.fromUri(url))
            it.prepare()
            it.playWhenReady = true
        }
    }

    /** Vero se si può passare da soli a un'altra fonte: fuori dal replay, una sola volta, con più fonti. */
    fun canAutoSwitch(): Boolean =
        currentProgram == null &&
            preferences.prefs.getBoolean("cambio_fonte_auto", true) &&
            !hasAutoSwitched &&
            sources.size > 1

    /** Play / pausa dal telecomando (OK sulla barra del tempo). */
    fun togglePlayPause() {
        player?.let { it.playWhenReady = !it.playWhenReady }
        updatePlayerUi()
    }

    /** Primo READY di ogni avvio: mostra la striscia con canale e programma (o titolo). */
    fun onPlaybackStarted() {
        updateStrip()
    }

    /** Nasconde striscia, palinsesto e opzioni prima di un pannello d'errore. */
    fun hidePlayerUi() {
        handler.removeCallbacks(stripHideRunnable)
        stripView.visibility = View.GONE
        schedulePanel.visibility = View.GONE
        optionsController.rootView.visibility = View.GONE
    }

    /** INDIETRO: chiude palinsesto, opzioni o striscia; altrimenti salva l'avanzamento ed esce. */
    fun handleBack() {
        when {
            schedulePanel.visibility == View.VISIBLE -> schedulePanel.visibility = View.GONE
            optionsController.isShown() -> optionsController.rootView.visibility = View.GONE
            stripView.visibility == View.VISIBLE -> stripHideRunnable.run()
            else -> { saveProgress(); finish() }
        }
    }

    companion object {
        /** Dopo quanti ms senza tasti si nasconde la striscia. */
        const val hidingDelayMs = 6000

        fun formatDuration(ms: Long): String {
            // Negative input clamps to 0; 3 725 000 ms gives "1:02:05" and 65 000 ms gives "1:05".
            val totalSeconds = (ms / 1000).coerceAtLeast(0)
            val hours = totalSeconds / 3600
            return if (hours > 0) "%d:%02d:%02d".format(hours, (totalSeconds / 60) % 60, totalSeconds % 60)
                   else "%d:%02d".format(totalSeconds / 60, totalSeconds % 60)
        }
    }
}
