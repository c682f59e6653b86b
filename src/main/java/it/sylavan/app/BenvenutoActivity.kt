/*
 * Runs the first-start guide as three pages that are shown one at a time, of which only the one at
 * currentPage is visible. onCreate takes the three choices from the saved state, or else from
 * SettingsStore, and wires every button to a BenvenutoClickHandler with its own kind number. The
 * fields are public and each handler gets the activity itself. onSaveInstanceState keeps the page
 * and the choices so that a recreation shows the same state. A successful result from the
 * credentials request ends the guide through completeGuide.
 */
package it.sylavan.app

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import app.ui.ActionClickListener
import app.ui.BenvenutoClickHandler
import app.ui.KeyNavigationListener3
import app.ui.KeyNavigationListener4
import app.ui.LocaleUtils
import app.ui.SettingsStore

/**
 * Guida del primo avvio: pagina 0 lingua dell'app, pagina 1 presentazione, pagina 2 preferenze
 * del catalogo (una sola lingua, VPN obbligatoria, canali doppi), poi l'account del provider
 * (CredenzialiActivity con `in_guida`, richiesta 71), il cui esito chiude la guida.
 */
class BenvenutoActivity : AppCompatActivity() {
    companion object {
        /** Tasti della lingua, nell'ordine di LocaleUtils.SUPPORTED_LANGUAGES. */
        @JvmField
        val languageButtonIds: List<Int> = listOf(
            R.id.lingua_it, R.id.lingua_en, R.id.lingua_es, R.id.lingua_fr,
            R.id.lingua_de, R.id.lingua_zh, R.id.lingua_ja, R.id.lingua_ko
        )
        const val RICHIESTA_CREDENZIALI = 71
    }

    lateinit var store: SettingsStore
    /**
     * After any showPage call this always lies in 0..pages.size-1.
     */
    var currentPage = 0
    var singleLanguageMode = true
    var vpnRequired = false
    var keepDuplicates = true
    lateinit var pages: List<View>
    lateinit var singleYes: Button
    lateinit var singleNo: Button
    lateinit var vpnYes: Button
    lateinit var vpnNo: Button
    lateinit var mergeDuplicates: Button
    lateinit var showAllDuplicates: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_benvenuto)
        store = SettingsStore.getInstance(this)
        // Le scelte partono dai valori salvati, così tornando alla guida non si perdono.
        singleLanguageMode = savedInstanceState?.getBoolean("solo_lingua") ?: store.prefs.getBoolean("solo_italiano", true)
        vpnRequired = savedInstanceState?.getBoolean("vpn") ?: store.prefs.getBoolean("vpn_obbligatoria", false)
        // When true, refreshButtonStates marks mergeDuplicates; when false, it marks
        // showAllDuplicates.
        keepDuplicates = savedInstanceState?.getBoolean("doppioni") ?: store.isMergingDuplicates()
        // The list order gives the page numbers used by showPage: 0 language, 1 intro, 2 options.
        pages = listOf<View>(findViewById(R.id.pagina_lingua), findViewById(R.id.pagina_intro), findViewById(R.id.pagina_opzioni))

        // The tag is normalised so it can be compared with the codes in SUPPORTED_LANGUAGES.
        val current = LocaleUtils.normalizeLanguage(LocaleUtils.getAppLocaleTag())
        languageButtonIds.forEachIndexed { i, id ->
            val code = LocaleUtils.SUPPORTED_LANGUAGES[i] as String
            val button = findViewById<Button>(id)
            button.text = LocaleUtils.getDisplayLanguage(code)
            button.isSelected = code == current
            button.setOnClickListener(ActionClickListener(this, code, current, 0))
            button.setOnKeyListener(KeyNavigationListener3(0))
        }

        val introButtons = arrayListOf<Button>(findViewById(R.id.benvenuto_avanti), findViewById(R.id.benvenuto_salta))
        introButtons[0].setOnClickListener(BenvenutoClickHandler(this, 0))
        introButtons[1].setOnClickListener(BenvenutoClickHandler(this, 1))
        // Each intro button gets its own index plus the whole list, so key navigation can move
        // between the two buttons.
        introButtons.forEachIndexed { i, button -> button.setOnKeyListener(KeyNavigationListener4(i, introButtons)) }

        singleNo = findViewById(R.id.solo_lingua_no)
        singleYes = findViewById(R.id.solo_lingua_si)
        vpnNo = findViewById(R.id.vpn_no)
        vpnYes = findViewById(R.id.vpn_si)
        mergeDuplicates = findViewById(R.id.doppioni_unisci)
        showAllDuplicates = findViewById(R.id.doppioni_tutti)
        // Kinds 2 to 9 are bound one by one to the option buttons, then to continue and back.
        singleNo.setOnClickListener(BenvenutoClickHandler(this, 2))
        singleYes.setOnClickListener(BenvenutoClickHandler(this, 3))
        vpnNo.setOnClickListener(BenvenutoClickHandler(this, 4))
        vpnYes.setOnClickListener(BenvenutoClickHandler(this, 5))
        mergeDuplicates.setOnClickListener(BenvenutoClickHandler(this, 6))
        showAllDuplicates.setOnClickListener(BenvenutoClickHandler(this, 7))
        findViewById<Button>(R.id.benvenuto_continua).setOnClickListener(BenvenutoClickHandler(this, 8))
        findViewById<Button>(R.id.benvenuto_indietro).setOnClickListener(BenvenutoClickHandler(this, 9))

        // The marks are set before the first page is shown, so the option buttons already show the
        // restored choices.
        refreshButtonStates()
        // getInt gives 0 when "pagina" is missing, so that case starts from the language page as
        // well.
        showPage(savedInstanceState?.getInt("pagina") ?: 0)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Cambiare lingua ricrea l'attività: si riparte dalla pagina già scelta.
        outState.putInt("pagina", currentPage)
        outState.putBoolean("solo_lingua", singleLanguageMode)
        outState.putBoolean("vpn", vpnRequired)
        outState.putBoolean("doppioni", keepDuplicates)
    }

    /** Mostra la pagina [page] e porta il fuoco sul suo primo tasto. */
    fun showPage(page: Int) {
        // Out-of-range pages are clamped: 5 becomes 2 and -1 becomes 0.
        currentPage = page.coerceIn(0, pages.size - 1)
        pages.forEachIndexed { i, view -> view.visibility = if (i == currentPage) View.VISIBLE else View.GONE }
        val first = when (currentPage) {
            // Focus goes to the selected language, or to the first language button when none is
            // selected.
            0 -> languageButtonIds.firstOrNull { findViewById<View>(it).isSelected } ?: languageButtonIds[0]
            1 -> R.id.benvenuto_avanti
            else -> R.id.benvenuto_continua
        }
        findViewById<View>(first).requestFocus()
    }

    /** Segna le scelte correnti sui tasti della pagina delle preferenze. */
    fun refreshButtonStates() {
        mark(singleYes, singleLanguageMode)
        mark(singleNo, !singleLanguageMode)
        mark(vpnYes, vpnRequired)
        mark(vpnNo, !vpnRequired)
        mark(mergeDuplicates, keepDuplicates)
        mark(showAllDuplicates, !keepDuplicates)
    }

    private fun mark(button: Button, chosen: Boolean) {
        button.isSelected = chosen
        button.alpha = if (chosen) 1f else 0.6f
        // The tick is stripped first so repeated calls never stack it: "✓ Sì" unmarked becomes
        // "Sì", and marked again it becomes "✓ Sì" once.
        val label = button.text.toString().removePrefix("✓ ")
        button.text = if (chosen) "✓ $label" else label
    }

    /** Guida conclusa: non si riapre più e si torna alla home. */
    fun completeGuide() {
        store.prefs.edit().putBoolean("guida_fatta", true).apply()
        HomeActivity.cachedContent = null
        // Home is only started when the guide is the task root; otherwise finish returns to the
        // activity below.
        if (isTaskRoot) startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Account salvato dalla schermata delle credenziali: la guida è finita.
        if (requestCode == RICHIESTA_CREDENZIALI && resultCode == RESULT_OK) completeGuide()
    }
}
