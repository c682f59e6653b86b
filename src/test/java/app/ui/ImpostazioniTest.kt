/*
 * Robolectric tests for ImpostazioniActivity and the screens its rows start, checking saved
 * preferences, toasts and row states. Each test begins from freshApp. open() builds the activity
 * and waits for its rows. click() finds a row by its localized title, brings its view holder on
 * screen, focuses and clicks it, lets the main looper run, and returns the class name of any
 * activity it started. Persistence is checked by opening a second instance and reading row states,
 * or by reading SettingsStore prefs. Catalogue tests first call account(), which keeps the
 * ProviderStub in stub so stop() can shut it down after the test.
 */
package app.ui

import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import it.sylavan.app.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.ProviderStub
import java.time.Duration

/** Settings and the screens it opens (issues 16, 22): rows, language, services, about, catalogue update, only my language. */
@RunWith(RobolectricTestRunner::class)
class ImpostazioniTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Null until account() runs, so the safe call in stop() does nothing for tests that never
     * start a provider account.
     */
    private var stub: ProviderStub? = null

    @Before fun start() {
        freshApp(app)
    }

    @After fun stop() { stub?.stop() }
    /**
     * Reads the same SharedPreferences the activity writes, through SettingsStore.getInstance, so
     * a test can seed or check values without going through a row.
     */
    private fun prefs() = SettingsStore.getInstance(app).prefs
    private fun text(res: Int) = app.getString(res)
    /**
     * setup() takes the activity through create, start and resume, but the rows may still be
     * missing, so the wait holds until the adapter has at least one item.
     */
    private fun open() = Robolectric.buildActivity(ImpostazioniActivity::class.java).setup().get()
        .also { s -> waitFor { s.adapter.items.isNotEmpty() } }
    /**
     * Every item is cast to MenuEntry3, so any other item type throws ClassCastException, and
     * first() throws when no title matches. Matching is on localized text, so the active locale
     * decides which string a row must carry.
     */
    private fun row(s: ImpostazioniActivity, title: Int) =
        s.adapter.items.map { it as MenuEntry3 }.first { it.titolo == text(title) }
    /** Focuses and clicks the row's own view, as the remote's OK does; returns the screen it started (if any). */
    private fun click(s: ImpostazioniActivity, title: Int): String? {
        // RecyclerView creates holders only for positions near the screen, so the row is scrolled
        // to and waited for before its holder is looked up by adapter position.
        val pos = s.adapter.items.indexOf(row(s, title))
        s.recyclerView.scrollToPosition(pos)
        waitFor { s.recyclerView.findViewHolderForAdapterPosition(pos) != null }
        // The !! fails the test at once if the holder never appeared within waitFor's limit.
        s.recyclerView.findViewHolderForAdapterPosition(pos)!!.itemView.run { requestFocus(); performClick() }
        // let the list reload that a changed setting starts
        repeat(15) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); Thread.sleep(20) }
        // nextStartedActivity removes and returns the oldest unread started intent, so each click
        // reads only what it started itself. It is null for rows that start nothing, such as
        // toggles.
        return shadowOf(s).nextStartedActivity?.component?.className
    }

    /**
     * The five navigation rows must each start their own activity class. Five toggles are then
     * clicked once each, and a second instance must show the asserted states: three off, the VPN
     * row on, and the content-language row "English".
     */
    @Test fun everyRowDoesItsJobAndTheChangesSurviveReopening() {
        val s = open()
        assertEquals(LinguaActivity::class.java.name, click(s, R.string.impostazioni_lingua_app))
        assertEquals(ControlloActivity::class.java.name, click(s, R.string.impostazioni_categorie_nascoste))
        assertEquals(CredenzialiActivity::class.java.name, click(s, R.string.impostazioni_account))
        assertEquals(ServiziActivity::class.java.name, click(s, R.string.impostazioni_servizi))
        assertEquals(InformazioniActivity::class.java.name, click(s, R.string.impostazioni_informazioni))
        for (toggle in listOf(R.string.impostazioni_unisci_doppioni, R.string.impostazioni_cambio_fonte,
                R.string.impostazioni_riprendi_ultimo, R.string.impostazioni_vpn_obbligatoria, R.string.impostazioni_lingua_contenuti)) {
            click(s, toggle)
        }
        // A non-zero ultimo_canale is seeded so the home row's effect shows: after the click it
        // reads 0 and the toast carries impostazioni_home_predefinita.
        prefs().edit().putInt("ultimo_canale", 7).commit()
        click(s, R.string.impostazioni_home_iniziale)
        assertEquals(0, prefs().getInt("ultimo_canale", -1))
        assertEquals(text(R.string.impostazioni_home_predefinita), ShadowToast.getTextOfLatestToast())

        // A fresh instance builds its rows from stored settings, so these states prove the clicks
        // were saved and did not only change the first adapter.
        val again = open()
        val off = text(R.string.impostazioni_disattivo)
        assertEquals(off, row(again, R.string.impostazioni_unisci_doppioni).stato)
        assertEquals(off, row(again, R.string.impostazioni_cambio_fonte).stato)
        assertEquals(off, row(again, R.string.impostazioni_riprendi_ultimo).stato)
        assertEquals(text(R.string.impostazioni_attivo), row(again, R.string.impostazioni_vpn_obbligatoria).stato)
        assertEquals("English", row(again, R.string.impostazioni_lingua_contenuti).stato)
    }

    /**
     * With no VpnService resolvers, the VPN app row reports impostazioni_vpn_assente. Once two are
     * registered, successive clicks store com.beta.vpn and then com.alfa.vpn in app_vpn, which is
     * registration order, not alphabetical order. The open row then reports
     * impostazioni_vpn_non_apre.
     */
    @Test fun theVpnRowsCycleTheInstalledVpnAppsAndReportWhatTheyCannotDo() {
        val s = open()
        click(s, R.string.impostazioni_vpn_app)
        assertEquals(text(R.string.impostazioni_vpn_assente), ShadowToast.getTextOfLatestToast())
        for (pkg in listOf("com.beta.vpn", "com.alfa.vpn")) {
            val info = ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = pkg; name = "$pkg.Servizio" } }
            // Registers each ResolveInfo under the android.net.VpnService action in the shadow
            // PackageManager, so a service query for that action returns both packages.
            shadowOf(app.packageManager).addResolveInfoForIntent(Intent("android.net.VpnService"), info)
        }
        click(s, R.string.impostazioni_vpn_app)
        assertEquals("com.beta.vpn", prefs().getString("app_vpn", ""))
        click(s, R.string.impostazioni_vpn_app)
        assertEquals("com.alfa.vpn", prefs().getString("app_vpn", ""))
        click(s, R.string.impostazioni_vpn_apri)
        assertEquals(text(R.string.impostazioni_vpn_non_apre), ShadowToast.getTextOfLatestToast())
    }

    /**
     * Index 0 is the automatic entry and is active at first, and index 2 carries the code "en".
     * Clicking it finishes LinguaActivity, sets the AppCompat application locales to "en", and
     * makes the settings row read English. Clicking index 0 then clears the app locale tag, and
     * the row shows lingua_automatica.
     */
    @Test fun thePickedLanguageBecomesTheAppsLocaleAndAutomaticUndoesIt() {
        // Waits until the holder at position i exists, then returns its item view, so clicks reach
        // a bound row.
        fun rowOf(a: LinguaActivity, i: Int) = a.recyclerView.also { l -> waitFor { l.findViewHolderForAdapterPosition(i) != null } }
            .findViewHolderForAdapterPosition(i)!!.itemView
        val lingua = Robolectric.buildActivity(LinguaActivity::class.java).setup().get()
        assertTrue(lingua.languages[0].active)
        assertEquals("en", lingua.languages[2].code)
        rowOf(lingua, 2).performClick()
        assertTrue(lingua.isFinishing)
        assertEquals("en", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        assertEquals("English", row(open(), R.string.impostazioni_lingua_app).stato)
        val again = Robolectric.buildActivity(LinguaActivity::class.java).setup().get()
        // In a reopened list, the chosen language's own stato view reads lingua_in_uso.
        assertEquals(text(R.string.lingua_in_uso), rowOf(again, 2).findViewById<TextView>(R.id.stato).text.toString())
        rowOf(again, 0).performClick()
        assertEquals("", LocaleUtils.getAppLocaleTag())
        assertEquals(text(R.string.lingua_automatica), row(open(), R.string.impostazioni_lingua_app).stato)
    }

    /**
     * The key and user fields are saved trimmed, while the password is saved exactly as typed. The
     * reopened screen shows the saved key, and the settings services row reads
     * impostazioni_configurato.
     */
    @Test fun theServicesValuesAreSaved() {
        val servizi = Robolectric.buildActivity(ServiziActivity::class.java).setup().get()
        servizi.findViewById<EditText>(R.id.opensubtitles_chiave).setText("  chiave123 ")
        servizi.findViewById<EditText>(R.id.opensubtitles_utente).setText(" mario ")
        servizi.findViewById<EditText>(R.id.opensubtitles_password).setText(" segreta ")
        servizi.findViewById<android.widget.Button>(R.id.salva).performClick()
        assertTrue(servizi.isFinishing)
        assertEquals("chiave123", prefs().getString("opensubtitles_api_key", ""))
        assertEquals("mario", prefs().getString("opensubtitles_user", ""))
        // Only the password keeps its surrounding spaces, so spaces stay part of the stored value.
        assertEquals(" segreta ", prefs().getString("opensubtitles_password", ""))
        val again = Robolectric.buildActivity(ServiziActivity::class.java).setup().get()
        assertEquals("chiave123", again.findViewById<EditText>(R.id.opensubtitles_chiave).text.toString())
        assertEquals(text(R.string.impostazioni_configurato), row(open(), R.string.impostazioni_servizi).stato)
    }

    @Test fun theAboutScreenShowsTheAppsNameAndVersion() {
        val about = Robolectric.buildActivity(InformazioniActivity::class.java).setup().get()
        assertEquals(text(R.string.app_name), about.findViewById<TextView>(R.id.titolo).text.toString())
        val version = about.findViewById<TextView>(R.id.versione).text.toString()
        // The regex needs at least one dotted group: "Versione 1.2" and "Versione 1.2.3" match,
        // but "Versione 3" does not.
        assertTrue("the version is shown: '$version'", Regex("Versione \\d+(\\.\\d+)+").matches(version))
        about.findViewById<android.widget.Button>(R.id.indietro).performClick()
        assertTrue(about.isFinishing)
    }

    /**
     * The password given decides the outcome: the tests expect success with the value used in the
     * count test and a failure toast with the other.
     */
    private fun account(password: String) {
        stub = startStubAccount(app, password)
    }
    /**
     * Clicks the update row, expects the start toast, and then waits with a limit of 1500 for
     * syncStarted to go false. The assert makes a sync that never reports fail with a message
     * instead of passing silently.
     */
    private fun update(s: ImpostazioniActivity) {
        click(s, R.string.impostazioni_aggiorna)
        assertTrue(ShadowToast.showedToast(text(R.string.impostazioni_aggiornamento_avviato)))
        waitFor(1500) { !s.syncStarted }
        assertFalse("the update reported its result", s.syncStarted)
    }

    @Test fun theCatalogueUpdateRunsAgainstTheProviderAndReportsItsCounts() {
        account("demo123")
        val s = open()
        update(s)
        val toast = ShadowToast.getTextOfLatestToast()
        // The toast lists channels, films, series and programmes in that order, while the status
        // view lists channels, programmes, films and series, separated by middle dots.
        assertTrue(toast, toast.startsWith("Catalogo aggiornato: 8 canali, 3 film, 1 serie, 13 programmi."))
        waitFor { s.statusView.text.startsWith("8 canali") }
        assertEquals("8 canali · 13 programmi · 3 film · 1 serie", s.statusView.text.toString())
    }

    /**
     * Distinct categoria values of canale in text order, so "10" would sort before "2".
     * List(c.count) moves the cursor once per element, and use closes it.
     */
    private fun liveCategories() = TvDatabase.getInstance(app).readableDatabase
        .rawQuery("SELECT DISTINCT categoria FROM canale ORDER BY categoria", null).use { c -> List(c.count) { c.moveToNext(); c.getString(0) } }

    /**
     * Runs with the "it" resource qualifier. The welcome guide's singleYes is clicked before
     * continuing, and the first sync keeps categories 1, 2, 4 and 5. Clicking the content-language
     * row and syncing again keeps 3 and 4. After category 4 is hidden and the row is clicked once
     * more, the sync toast must contain sincronizzazione_filtro_lingua.
     */
    @Config(qualifiers = "it")
    @Test fun onlyMyLanguageSyncsTheContentLanguagesCategoriesAndSaysWhenItLeavesNone() {
        account("demo123")
        val guide = Robolectric.buildActivity(BenvenutoActivity::class.java).setup().get()
        guide.singleYes.performClick()
        guide.findViewById<android.view.View>(R.id.benvenuto_continua).performClick()
        val s = open()
        update(s)
        assertEquals(listOf("1", "2", "4", "5"), liveCategories())
        click(s, R.string.impostazioni_lingua_contenuti)
        update(s)
        assertEquals(listOf("3", "4"), liveCategories())
        // Spanish marks none of the provider's categories; with the unmarked one hidden nothing is left
        TvDatabase.getInstance(app).setHidden("d", "4", true)
        click(s, R.string.impostazioni_lingua_contenuti)
        update(s)
        assertTrue(ShadowToast.getTextOfLatestToast().contains(text(R.string.sincronizzazione_filtro_lingua)))
    }

    @Test fun aFailedUpdateReportsTheReasonInWords() {
        account("sbagliata")
        update(open())
        // The failure toast names the part of the sync that failed, here "canali in diretta".
        assertEquals("Aggiornamento non riuscito: canali in diretta", ShadowToast.getTextOfLatestToast())
    }

    /**
     * translateSyncMessage turns each raw sync warning into its display words: the film, serie and
     * palinsesto forms, the external guide, and the missing-VPN case.
     */
    @Test fun eachSyncWarningHasItsWords() {
        val s = open()
        assertEquals("film", s.translateSyncMessage("Film non aggiornata"))
        assertEquals("serie", s.translateSyncMessage("Serie non aggiornata"))
        assertEquals("guida TV", s.translateSyncMessage("Palinsesto non aggiornata"))
        assertEquals("guida esterna", s.translateSyncMessage("Palinsesto esterno non aggiornata"))
        assertEquals("VPN non attiva", s.translateSyncMessage("senza VPN"))
    }
}
