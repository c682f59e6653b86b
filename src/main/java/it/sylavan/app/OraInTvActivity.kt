/*
 * Shows a list of live channels with their current programme, plays the chosen channel in an
 * embedded player, and can expand that player to full screen. Loading runs in a lifecycle
 * coroutine started by caricaElenco and guarded by sessioneCaricata; onResume loads and schedules
 * a refresh 60 seconds later, and onPause removes it. riproduci builds the stream sources for a
 * channel, resets retry state through annullaAttese and sceltaFonti, then shows the info strip,
 * while cambiaCanale steps circularly through idCanali. onKeyDown routes remote keys by which
 * layer is open: provider panel, schedule panel, options, or full screen. onStop unregisters the
 * network callback and releases the player through fermaLettore.
 */
package it.sylavan.app

import actions.DelayedAction
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.launch
import network.NetworkCallback
import app.iptv.provider.IptvProviderClient
import app.tls.ArchiveQueries
import app.tasks.TaskRunnable
import app.ui.OraInTvAction
import app.ui.TvDatabase
import ui.BackPressCallback
import app.ui.ChannelAdapter
import app.ui.ChannelProgram
import app.ui.loadChannels
import app.ui.ClickDispatcher
import app.ui.ContentFilter
import app.ui.loadOraInTv
import app.ui.DeferredActivityAction
import app.ui.EpgProgram
import app.ui.ContentCard
import app.ui.MenuSection
import app.ui.OraInTvClickListener
import app.ui.RigaOraInTv as OraInTvRow
import app.ui.PlayerEventListener
import app.ui.PlayerFactory
import app.ui.PlayerOptionsController
import app.ui.ScrollFocusRunnable
import app.ui.SettingsStore
import app.ui.SidebarController
import app.ui.StartupTask
import app.ui.Fonte as StreamSource
import app.ui.ProgressHub
import app.ui.RenderingBudget
import app.ui.SourceSelectHandler
import app.ui.UniqueIndexPicker
import app.util.AppUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class OraInTvActivity : AppCompatActivity() {

    lateinit var archivio: TvDatabase
    lateinit var deposito: SettingsStore
    lateinit var elenco: RecyclerView
    var statoVuotoMostrato = false
    lateinit var stato: TextView
    /**
     * Set to true by caricaElenco before it launches a load, so a second call made while the load
     * runs returns at once.
     */
    var sessioneCaricata = false
    lateinit var messaggio: TextView
    /**
     * Wall-clock time in milliseconds at which the most recent load started. Only caricaElenco
     * writes it.
     */
    var inizioCaricamento = 0L
    lateinit var radice: LinearLayout
    lateinit var intestazione: View
    lateinit var menu: View
    lateinit var riga: View
    lateinit var scatola: View
    lateinit var vistaLettore: PlayerView
    lateinit var suggerimento: TextView
    lateinit var striscia: View
    lateinit var strisciaCanale: TextView
    lateinit var strisciaProgramma: TextView
    lateinit var elencoPalinsesto: RecyclerView
    lateinit var pannelloPalinsesto: View
    lateinit var rigaGiorni: View
    lateinit var giornoNome: TextView
    lateinit var tastoGiornoPrima: Button
    lateinit var tastoGiornoDopo: Button
    /** Day of the schedule panel, as an offset from today (-archiveDays … +1). */
    var giornoPalinsesto = 0
    /** Channel whose schedule panel is open. */
    var guida: ContentCard? = null
    /**
     * When non-null, mostraStriscia shows the catch-up replay text instead of the live now/next
     * line. riproduci clears it, so a freshly started channel always shows as live.
     */
    var programmaCorrente: EpgProgram? = null
    lateinit var pannello: IptvProviderClient
    lateinit var barraLaterale: SidebarController
    lateinit var vistaLaterale: View
    lateinit var opzioni: PlayerOptionsController
    lateinit var chipRiga: View
    /**
     * Created lazily by riproduci and reused across channel changes. fermaLettore releases it and
     * sets it back to null, so after onStop it stays null until the next riproduci.
     */
    var player: ExoPlayer? = null
    /**
     * 0 means no channel is playing. fermaLettore resets it to 0, and the MENU shortcut in
     * onKeyDown only opens options when it is non-zero.
     */
    var idCanale = 0
    /**
     * Only entraSchermoIntero and esciSchermoIntero change this flag, and both return early when
     * it already holds the target value, so a repeated call does nothing.
     */
    var aSchermoIntero = false
    /**
     * riproduci resets this index and sorgenteCambiata each time a channel starts.
     */
    var indiceSorgente = 0
    var sorgenteCambiata = false
    var generazione = 0L
    var attesaTask: StartupTask? = null
    /**
     * Row the keyboard selection is heading for. spostaSelezione prefers it over its base argument
     * once it has been set.
     */
    var indiceBersaglio: Int? = null
    /**
     * Request token for focus attempts. Every new request increments it, and focalizzaRiga stops
     * as soon as the token it carries no longer matches.
     */
    var idRichiesta = 0
    var categoria: String? = null
    lateinit var chipTutti: TextView
    lateinit var chipPreferiti: TextView
    /**
     * The "EEEE d" pattern gives the weekday name and the day of month in the default locale, for
     * example "Monday 3".
     */
    val giornoFormat = SimpleDateFormat("EEEE d", Locale.getDefault())
    val adapter = ChannelAdapter(this)
    val handler = Handler(Looper.getMainLooper())
    val oraFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    /**
     * riproduci plays only the first entry. When the list is empty or its first URL is blank, the
     * error panel is shown.
     */
    var sorgenti: List<StreamSource> = emptyList()
    val sceltaFonti = UniqueIndexPicker()
    val azzeraFontiTask: Runnable = DeferredActivityAction(this, 0)
    /**
     * Channel order used by cambiaCanale for zapping.
     */
    var idCanali = IntArray(0)
    /**
     * Rows of the list. mostraStriscia, riproduci and esciSchermoIntero all find the playing
     * channel here by idCanale.
     */
    var programmi: List<OraInTvRow> = emptyList()
    var preferiti: Set<*> = emptySet<Any>()
    @JvmField
    var filter = ContentFilter.TUTTI
    val nascondiStrisciaTask: Runnable = DeferredActivityAction(this, 1)
    var fuocoIniziale = true
    /**
     * Posted 60 seconds after each onResume and removed in onPause.
     */
    val aggiornaElencoTask = TaskRunnable(11, this)
    /**
     * Registered in onStart and unregistered in onStop.
     */
    val osservatoreRete = NetworkCallback(1, this)
    val ascoltatoreLettore = PlayerEventListener(this)

    companion object {
        /** Focuses the star of the row at [posizione], scrolling and retrying up to six times. */
        @JvmStatic
        fun focalizzaRiga(richiesta: Int, posizione: Int, tentativo: Int, activity: OraInTvActivity) {
            // A newer request has already incremented idRichiesta, so this attempt (and its retry
            // chain) is abandoned.
            if (activity.idRichiesta != richiesta) return
            val stella = activity.elenco.findViewHolderForAdapterPosition(posizione)?.itemView?.findViewById<View>(R.id.stella)
            if (stella != null) {
                stella.requestFocus()
                return
            }
            // The row is not bound yet. Attempts 0 to 5 scroll and schedule another try, so there
            // are at most seven lookups; on the seventh miss the chain just ends without focusing
            // anything.
            if (tentativo < 6) {
                (activity.elenco.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(posizione, 0)
                // postOnAnimation waits for the next frame, after the scroll has laid out and
                // bound the target row's view holder.
                activity.elenco.postOnAnimation { focalizzaRiga(richiesta, posizione, tentativo + 1, activity) }
            }
        }

        // Moves the selection by delta from the current target, clamped to the list bounds. For
        // example, with 10 rows, target 9 and delta +1, coerceIn gives 9, which equals the current
        // target, so nothing is requested. An empty list returns early.
        @JvmStatic
        fun spostaSelezione(activity: OraInTvActivity, base: Int, delta: Int) {
            if (activity.programmi.isEmpty()) return
            val corrente = activity.indiceBersaglio ?: base
            val nuovo = (delta + corrente).coerceIn(0, activity.programmi.lastIndex)
            if (nuovo != corrente) {
                activity.indiceBersaglio = nuovo
                // The pre-increment makes a fresh token, which cancels any retry chain still
                // running for an earlier target.
                focalizzaRiga(++activity.idRichiesta, nuovo, 0, activity)
            }
        }
    }

    /**
     * Called by riproduci when the VPN check fails. idCanale has already been set there, so the
     * chosen channel is still known while the warning panel covers the player area.
     */
    fun mostraAvvisoVpn() {
        vistaLettore.visibility = View.GONE
        suggerimento.visibility = View.GONE
        val titolo = getString(R.string.vpn_titolo)
        IptvProviderClient.bindPanel(pannello, titolo, AppUtils.vpnMessage(this), AppUtils.vpnActions(this, deposito, pannello, OraInTvAction(this, 2)))
    }

    /**
     * Returns without changes when the playing channel is not in programmi. Otherwise there are
     * two modes: a catch-up replay line when programmaCorrente is set, or the live now/next line.
     */
    fun mostraStriscia() {
        val canale = programmi.firstOrNull { it.idCanale == idCanale } ?: return
        val programma = programmaCorrente
        if (programma != null) {
            val replay = getString(R.string.catchup_replay)
            // Drops the "IT:" / "4K-IT -" prefix from the channel name
            val pulito = canale.canale.replace(Regex("^\\s*(4K-)?IT\\s*[:|-]\\s*"), "").trim()
            strisciaCanale.text = "\u21ba " + replay + "   " + (if (pulito.isNotEmpty()) pulito else canale.canale)
            // Produces text like "Monday 3 20:30  title   ·   <back-to-live text>", using the
            // programme's start time for both the day and the hour.
            strisciaProgramma.text = giornoFormat.format(Date(programma.startTime)) + " " + oraFormat.format(Date(programma.startTime)) +
                "  " + programma.title + "   \u00b7   " + getString(R.string.catchup_torna_diretta)
            striscia.visibility = View.VISIBLE
            // Removing the callback before posting restarts the 6-second hide timer, so repeated
            // presses keep the strip up.
            handler.removeCallbacks(nascondiStrisciaTask)
            handler.postDelayed(nascondiStrisciaTask, 6000L)
            return
        }
        // For example, "IT | News" becomes "News". If stripping leaves nothing, as with a bare
        // "IT:", the raw name is shown instead.
        val pulito = canale.canale.replace(Regex("^\\s*(4K-)?IT\\s*[:|-]\\s*"), "").trim()
        strisciaCanale.text = if (pulito.isNotEmpty()) pulito else canale.canale
        val titolo = canale.titoloAdesso
        // Requiring fine > inizio rejects missing or zero-length time slots. Those cases fall back
        // to the no-schedule text even when a title exists.
        strisciaProgramma.text = if (titolo != null && canale.fine > canale.inizio) {
            val poi = canale.titoloPoi
            oraFormat.format(Date(canale.inizio)) + " \u2013 " + oraFormat.format(Date(canale.fine)) + "  " + titolo +
                (if (poi != null) "  \u00b7  poi: $poi" else "")
        } else {
            getString(R.string.senza_palinsesto)
        }
        striscia.visibility = View.VISIBLE
        handler.removeCallbacks(nascondiStrisciaTask)
        handler.postDelayed(nascondiStrisciaTask, 6000L)
    }

    /**
     * Reverses entraSchermoIntero. The menu is left hidden, which matches onCreate, where it is
     * always hidden.
     */
    fun esciSchermoIntero() {
        if (!aSchermoIntero) return
        aSchermoIntero = false
        intestazione.visibility = View.VISIBLE
        chipRiga.visibility = View.VISIBLE
        elenco.visibility = View.VISIBLE
        vistaLaterale.visibility = View.VISIBLE
        // entraSchermoIntero hid the empty-list message.
        if (programmi.isEmpty()) messaggio.visibility = View.VISIBLE
        // The padding is given in dp and converted to pixels. At density 1.5, dp(88) becomes 132
        // px.
        radice.setPadding(dp(88), dp(20), dp(40), dp(16))
        impostaMargini(dp(18), dp(10))
        pannelloPalinsesto.visibility = View.GONE
        striscia.visibility = View.GONE
        // The player box is non-focusable in list mode, so D-pad focus does not land on it while
        // the list is shown.
        scatola.isFocusable = false
        scatola.isFocusableInTouchMode = false
        // Posts a scroll-and-focus to the playing channel's row. If that channel is no longer
        // listed, focus simply goes to the list.
        val indice = programmi.indexOfFirst { it.idCanale == idCanale }
        if (indice >= 0) {
            elenco.post(ScrollFocusRunnable(this, indice, 0))
        } else {
            elenco.requestFocus()
        }
    }

    /**
     * Mirrors filter onto the chips' selected state. Values other than these two leave both chips
     * unselected.
     */
    fun aggiornaFiltro() {
        chipTutti.isSelected = filter == ContentFilter.TUTTI
        chipPreferiti.isSelected = filter == ContentFilter.PREFERITI
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The back callback is registered before any view exists, and it is tied to this
        // activity's lifecycle.
        onBackPressedDispatcher.addCallback(this, BackPressCallback(this, 1))
        setContentView(R.layout.activity_ora_in_tv)
        archivio = TvDatabase.getInstance(this)
        deposito = SettingsStore.getInstance(this)
        radice = findViewById(R.id.radice)
        intestazione = findViewById(R.id.intestazione)
        menu = findViewById(R.id.menu)
        elenco = findViewById(R.id.elenco)
        stato = findViewById(R.id.stato)
        messaggio = findViewById(R.id.messaggio)
        riga = findViewById(R.id.riga)
        scatola = findViewById(R.id.scatola)
        vistaLettore = findViewById(R.id.lettore)
        suggerimento = findViewById(R.id.suggerimento)
        striscia = findViewById(R.id.striscia)
        strisciaCanale = findViewById(R.id.striscia_canale)
        strisciaProgramma = findViewById(R.id.striscia_programma)
        elencoPalinsesto = findViewById(R.id.palinsesto)
        elencoPalinsesto.layoutManager = LinearLayoutManager(this)
        pannelloPalinsesto = findViewById(R.id.palinsesto_pannello)
        rigaGiorni = findViewById(R.id.giorni)
        giornoNome = findViewById(R.id.giorno_nome)
        tastoGiornoPrima = findViewById(R.id.giorno_prima)
        tastoGiornoDopo = findViewById(R.id.giorno_dopo)
        tastoGiornoPrima.setOnClickListener(OraInTvClickListener(this, 2))
        tastoGiornoDopo.setOnClickListener(OraInTvClickListener(this, 4))
        // Each day button points left and right either at the other button or at itself, so
        // horizontal focus cannot leave the day row. Down always goes to the schedule list.
        tastoGiornoPrima.nextFocusRightId = R.id.giorno_dopo
        tastoGiornoPrima.nextFocusLeftId = R.id.giorno_prima
        tastoGiornoDopo.nextFocusLeftId = R.id.giorno_prima
        tastoGiornoDopo.nextFocusRightId = R.id.giorno_dopo
        tastoGiornoPrima.nextFocusDownId = R.id.palinsesto
        tastoGiornoDopo.nextFocusDownId = R.id.palinsesto
        pannello = IptvProviderClient(findViewById(R.id.pannello))
        vistaLaterale = findViewById(R.id.laterale)
        chipRiga = findViewById(R.id.chip_riga)
        chipTutti = findViewById(R.id.chip_tutti)
        chipPreferiti = findViewById(R.id.chip_preferiti)
        val chips = listOf(Pair(chipTutti, ContentFilter.TUTTI), Pair(chipPreferiti, ContentFilter.PREFERITI))
        // Builds the chip focus chain. The first chip's left goes to the sidebar's live entry, the
        // last chip's right and every chip's up stay on the chip itself, and down moves into the
        // list.
        chips.forEachIndexed { indice, (vista, filtro) ->
            vista.setOnClickListener(ClickDispatcher(this, 5, filtro))
            vista.nextFocusLeftId = if (indice == 0) R.id.lat_diretta else chips[indice - 1].first.id
            vista.nextFocusRightId = if (indice == chips.size - 1) vista.id else chips[indice + 1].first.id
            vista.nextFocusDownId = R.id.elenco
            vista.nextFocusUpId = vista.id
        }
        aggiornaFiltro()
        val opzioniView = findViewById<View>(R.id.opzioni)
        val opzioniElenco = findViewById<RecyclerView>(R.id.opzioni_elenco)
        opzioni = PlayerOptionsController(opzioniView, opzioniElenco, deposito)
        // The options controller gets the view now but no player; onKeyDown attaches the current
        // player each time it opens the options.
        opzioni.applyResizeMode(vistaLettore)
        opzioni.player = null
        opzioni.playerView = vistaLettore
        elenco.layoutManager = LinearLayoutManager(this)
        elenco.adapter = adapter
        // A null item animator disables change animations, so rows rebound on refresh appear
        // without animating.
        elenco.itemAnimator = null
        // The size of the offscreen view cache depends on the device's rendering budget.
        elenco.setItemViewCacheSize(RenderingBudget.forDevice(this).cacheLista)
        vistaLettore.useController = false
        vistaLettore.keepScreenOn = true
        scatola.isFocusable = false
        scatola.isFocusableInTouchMode = false
        barraLaterale = SidebarController(this, MenuSection.DIRETTA, R.id.elenco)
        // The sidebar is locked while no provider credentials are stored.
        barraLaterale.applyLock(!deposito.hasCredentials())
        ProgressHub.observe(this, OraInTvAction(this, 3))
        menu.visibility = View.GONE
        findViewById<View>(R.id.marchio).visibility = View.GONE
        // An empty "categoria" extra is treated as absent. When a category is given, only the
        // title is set and the menu buttons below are never wired.
        val extra = intent.getStringExtra("categoria")?.takeIf { it.isNotEmpty() }
        categoria = extra
        if (extra != null) {
            menu.visibility = View.GONE
            findViewById<TextView>(R.id.titolo).text = intent.getStringExtra("nome") ?: getString(R.string.diretta)
            return
        }
        // Menu buttons are wired only when there is no category extra, even though the menu view
        // itself stays hidden.
        findViewById<Button>(R.id.voce_cerca).setOnClickListener(OraInTvClickListener(this, 5))
        findViewById<Button>(R.id.voce_diretta).setOnClickListener(OraInTvClickListener(this, 6))
        findViewById<Button>(R.id.voce_film).setOnClickListener(OraInTvClickListener(this, 7))
        findViewById<Button>(R.id.voce_serie).setOnClickListener(OraInTvClickListener(this, 8))
        findViewById<Button>(R.id.voce_preferiti).setOnClickListener(OraInTvClickListener(this, 0))
        findViewById<Button>(R.id.voce_cronologia).setOnClickListener(OraInTvClickListener(this, 1))
        findViewById<Button>(R.id.voce_impostazioni).setOnClickListener(OraInTvClickListener(this, 3))
    }

    /**
     * Keys are checked layer by layer, from top to bottom: provider panel, schedule panel, options
     * in windowed mode, the MENU shortcut, then full-screen controls. The first layer that matches
     * decides the result.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // While the provider panel is showing, every key gets default handling so the panel's own
        // buttons can take focus.
        if ((pannello.host as View).visibility == View.VISIBLE) {
            return super.onKeyDown(keyCode, event)
        }
        if (pannelloPalinsesto.visibility == View.VISIBLE) {
            // LEFT inside the day row is passed on so focus can move between the day buttons. LEFT
            // anywhere else closes the schedule and returns focus to the player box.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && rigaGiorni.hasFocus()) {
                return super.onKeyDown(keyCode, event)
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                pannelloPalinsesto.visibility = View.GONE
                scatola.requestFocus()
                return true
            }
            return super.onKeyDown(keyCode, event)
        }
        // In windowed mode with the options open, only MENU is intercepted, and it closes them.
        // All other keys navigate the options list.
        if (!aSchermoIntero && opzioni.isShown()) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                opzioni.rootView.visibility = View.GONE
                elenco.requestFocus()
                return true
            }
            return super.onKeyDown(keyCode, event)
        }
        val pieno = aSchermoIntero
        // MENU opens the options only when a channel is set. The current player is attached first,
        // so the options act on the live instance.
        if (!pieno && keyCode == KeyEvent.KEYCODE_MENU && idCanale != 0) {
            val controller = opzioni
            controller.player = player
            controller.playerView = vistaLettore
            controller.showOptions()
            controller.rootView.visibility = View.VISIBLE
            controller.recyclerView.post(DelayedAction(24, controller))
            return true
        }
        // In full screen with the options open, RIGHT closes them and refocuses the player box.
        // Other keys go to the options.
        if (pieno) {
            if (opzioni.isShown()) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    opzioni.rootView.visibility = View.GONE
                    scatola.requestFocus()
                    return true
                }
                return super.onKeyDown(keyCode, event)
            }
            // UP and CHANNEL_UP step to the previous entry of idCanali, and DOWN and CHANNEL_DOWN
            // step to the next one.
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_MENU -> {
                    val controller = opzioni
                    controller.player = player
                    controller.playerView = vistaLettore
                    controller.showOptions()
                    controller.rootView.visibility = View.VISIBLE
                    controller.recyclerView.post(DelayedAction(24, controller))
                    return true
                }
                KeyEvent.KEYCODE_DPAD_UP -> {
                    cambiaCanale(-1)
                    return true
                }
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    cambiaCanale(1)
                    return true
                }
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_INFO, KeyEvent.KEYCODE_GUIDE -> {
                    // If the playing channel is not listed, the key is still consumed but no
                    // schedule loads.
                    val canale = programmi.firstOrNull { it.idCanale == idCanale } ?: return true
                    lifecycleScope.launch { loadChannels(this@OraInTvActivity, ChannelProgram(this@OraInTvActivity, canale)) }
                    return true
                }
                // CENTER or ENTER only redisplays the info strip and restarts its 6-second timer.
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                    mostraStriscia()
                    return true
                }
                KeyEvent.KEYCODE_CHANNEL_UP -> {
                    cambiaCanale(-1)
                    return true
                }
                KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                    cambiaCanale(1)
                    return true
                }
                else -> return super.onKeyDown(keyCode, event)
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(aggiornaElencoTask)
    }

    /**
     * The list reloads on every resume, and the refresh task is posted 60 seconds later. onPause
     * removes it again.
     */
    override fun onResume() {
        super.onResume()
        caricaElenco()
        handler.postDelayed(aggiornaElencoTask, 60000L)
    }

    override fun onStart() {
        super.onStart()
        getSystemService(ConnectivityManager::class.java)?.registerDefaultNetworkCallback(osservatoreRete)
    }

    /**
     * Unregistering can throw when the callback is not registered, and that is ignored. The player
     * is then released, and full screen is left so the next start shows the list.
     */
    override fun onStop() {
        super.onStop()
        try {
            getSystemService(ConnectivityManager::class.java)?.unregisterNetworkCallback(osservatoreRete)
        } catch (e: Exception) {
            // the callback may already be unregistered
        }
        fermaLettore()
        if (aSchermoIntero) {
            esciSchermoIntero()
        }
    }

    /**
     * Checks run in order: credentials, then VPN requirement, then source building. Each failure
     * shows a panel and returns before the player is touched.
     */
    fun riproduci(id: Int) {
        if (!deposito.hasCredentials()) {
            IptvProviderClient.bindPanel(pannello,
                getString(R.string.errore_riproduzione),
                getString(R.string.provider_configurazione_mancante),
                listOf(Pair(getString(R.string.impostazioni), OraInTvAction(this, 0)))
            )
            return
        }
        if (!AppUtils.isVpnRequirementMet(this, deposito)) {
            idCanale = id
            mostraAvvisoVpn()
            return
        }
        (pannello.host as View).visibility = View.GONE
        suggerimento.visibility = View.GONE
        vistaLettore.visibility = View.VISIBLE
        pannelloPalinsesto.visibility = View.GONE
        idCanale = id
        programmaCorrente = null
        // Credentials are built only for a login whose type equals the given literal. Any other or
        // missing login passes null to buildSources.
        val credenziali = deposito.getActiveLogin()
            ?.takeIf { it.type == "xtream" }
            ?.let { IptvProviderClient(it.host, it.user, it.password) }
        val lista = ArchiveQueries.buildSources(credenziali, archivio, id)
        sorgenti = lista
        indiceSorgente = 0
        sorgenteCambiata = false
        val controller = opzioni
        controller.sources = ArchiveQueries.labelsFor(this, lista)
        controller.selectedIndex = 0
        controller.changeListener = SourceSelectHandler(this, 0)
        // When the options are open, they are refreshed so they show the new channel's source
        // labels.
        if (controller.isShown()) {
            controller.showOptions()
        }
        // The player is created only once and then reused. Each later channel just replaces the
        // media item.
        var lettore = player
        if (lettore == null) {
            lettore = PlayerFactory.create(this, true)
            lettore.addListener(ascoltatoreLettore)
            vistaLettore.player = lettore
            player = lettore
        }
        val url = sorgenti.firstOrNull()?.url
        if (url != null && !url.isBlank()) {
            // totale is at least 1, so the picker is never reset with a zero count.
            val totale = sorgenti.size.coerceAtLeast(1)
            val indice = indiceSorgente
            // Pending retries from the previous channel are cancelled before the picker is reset,
            // so no old callback acts on the new stream.
            annullaAttese()
            sceltaFonti.reset(totale, indice)
            lettore.setMediaItem(MediaItem.fromUri(url))
            lettore.prepare()
            lettore.playWhenReady = true
            val canale = programmi.firstOrNull { it.idCanale == id }
            if (canale != null) {
                val pulito = canale.canale.replace(Regex("^\\s*(4K-)?IT\\s*[:|-]\\s*"), "").trim()
                // The channel is recorded through saveProgress under its cleaned name, with all
                // position fields set to zero.
                archivio.saveProgress("d", id, if (pulito.isEmpty()) canale.canale else pulito, 0L, 0L, 0, 0, 0)
            }
            mostraStriscia()
            return
        }
        IptvProviderClient.bindPanel(pannello,
            getString(R.string.errore_riproduzione),
            getString(R.string.indirizzo_stream_mancante),
            listOf(Pair(getString(R.string.indietro), OraInTvAction(this, 1)))
        )
    }

    /**
     * Worked example: with idCanali [5, 8, 12], idCanale 5 and delta -1, the position is 0 - 1 =
     * -1, and (-1 + 3) % 3 = 2, so channel 12 plays. If the current channel is missing, indexOf
     * gives -1 and is raised to 0. With fewer than two channels, nothing happens.
     */
    fun cambiaCanale(delta: Int) {
        if (idCanali.size < 2) return
        val posizione = idCanali.indexOf(idCanale).coerceAtLeast(0) + delta
        riproduci(idCanali[(posizione + idCanali.size) % idCanali.size])
    }

    fun caricaElenco() {
        // Skips while a load is running; the completion handler clears the flag, so resumes,
        // the filter chips and the 60 s refresh reload the list.
        if (sessioneCaricata) return
        sessioneCaricata = true
        inizioCaricamento = System.currentTimeMillis()
        // invokeOnCompletion runs whether the load finishes, throws or is cancelled, so the flag
        // handling in the handler always takes place.
        lifecycleScope.launch { loadOraInTv(this@OraInTvActivity) }.invokeOnCompletion { SourceSelectHandler(this, 1).invoke(it) }
    }

    /**
     * Multiplies by screen density and truncates toward zero. At density 1.5, dp(18) is 27 and
     * dp(10) is 15.
     */
    fun dp(valore: Int): Int = (valore * resources.displayMetrics.density).toInt()

    /**
     * Hides every element except the player area and removes padding and margins. It then makes
     * the player box focusable and focuses it, so D-pad keys arrive with nothing else focused, and
     * shows the strip.
     */
    fun entraSchermoIntero() {
        if (aSchermoIntero) return
        aSchermoIntero = true
        intestazione.visibility = View.GONE
        menu.visibility = View.GONE
        chipRiga.visibility = View.GONE
        elenco.visibility = View.GONE
        messaggio.visibility = View.GONE
        vistaLaterale.visibility = View.GONE
        radice.setPadding(0, 0, 0, 0)
        impostaMargini(0, 0)
        scatola.isFocusable = true
        scatola.isFocusableInTouchMode = true
        scatola.requestFocus()
        mostraStriscia()
    }

    /**
     * The last channel is saved to "ultimo_canale" only when a player exists and idCanale is
     * non-zero. idCanale and the strip are reset even when no player exists.
     */
    fun fermaLettore() {
        annullaAttese()
        val lettore = player
        if (lettore != null) {
            val id = idCanale
            if (id != 0) {
                deposito.prefs.edit().putInt("ultimo_canale", id).apply()
            }
            // The listener is detached before stop and release, so the release does not call back
            // into this activity.
            lettore.removeListener(ascoltatoreLettore)
            lettore.stop()
            lettore.release()
        }
        player = null
        vistaLettore.player = null
        idCanale = 0
        striscia.visibility = View.GONE
    }

    /** Invalidates pending retries and cancels their scheduled callbacks. */
    fun annullaAttese() {
        // Only this method changes the counter, and it increases it once per cancellation.
        generazione += 1L
        handler.removeCallbacks(azzeraFontiTask)
        attesaTask?.let { handler.removeCallbacks(it) }
        attesaTask = null
    }

    /**
     * Called with (0, 0) on entering full screen and with (dp(18), dp(10)) on leaving it. Both
     * setMargins and marginStart are set so the start side is correct in either layout direction.
     */
    fun impostaMargini(margineInizio: Int, topMargin: Int) {
        val params = scatola.layoutParams as LinearLayout.LayoutParams
        params.setMargins(margineInizio, 0, 0, 0)
        params.marginStart = margineInizio
        (riga.layoutParams as LinearLayout.LayoutParams).topMargin = topMargin
        // The layout params are changed in place, which does not trigger a layout by itself, so
        // both views are asked to lay out again.
        riga.requestLayout()
        scatola.requestLayout()
    }
}
