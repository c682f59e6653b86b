/*
 * Runs the catalogue sync, either through SincronizzaWorker or through CatalogSyncer.runSync(),
 * against a ProviderStub started before and stopped after every test. It then counts rows in
 * TvDatabase and reads the result, warnings and prefs the sync leaves behind. account() stores one
 * login with vpn_obbligatoria set to false, and tests that need other settings change prefs after
 * calling it. Some tests call CatalogSyncer and ChannelNameUtils helpers directly, and the last
 * one watches the loading bar of InformazioniActivity while ProgressHub publishes progress.
 */
package app.ui

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import it.sylavan.app.InformazioniActivity
import it.sylavan.app.R
import it.sylavan.app.SincronizzaWorker
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.ProviderStub
import java.io.File
import java.nio.file.Paths

/** Catalogue sync (issues 4, 6 and 22) against the provider stand-in in stubs/. */
@RunWith(RobolectricTestRunner::class)
class SyncTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var stub: ProviderStub

    @Before
    fun start() {
        freshApp(app)
        // Each test gets its own stub, stopped again in stop().
        stub = ProviderStub(Paths.get("stubs/data")).start(0)
    }

    @After
    fun stop() = stub.stop()

    private fun account(host: String, user: String, password: String, type: String = "xtream") {
        val store = SettingsStore.getInstance(app)
        store.saveLogins(listOf(ServerLogin("Prova", host, user, password, type, "")))
        store.prefs.edit().putBoolean("vpn_obbligatoria", false).commit()
    }

    /**
     * Returns the first column of the first row; use closes the cursor afterwards.
     */
    private fun count(sql: String): Int =
        TvDatabase.getInstance(app).readableDatabase.rawQuery(sql, null).use { it.moveToFirst(); it.getInt(0) }

    @Test
    fun theWorkerImportsTheProvidersCatalogue() {
        account(stub.baseUrl(), "demo", "demo123")
        // doWork is called directly inside runBlocking, without scheduling through WorkManager.
        val result = runBlocking { TestListenableWorkerBuilder<SincronizzaWorker>(app).build().doWork() }
        assertEquals(ListenableWorker.Result.success(), result)
        assertEquals(8, count("SELECT COUNT(*) FROM canale"))
        assertEquals(3, count("SELECT COUNT(*) FROM titolo WHERE tipo = 'f'"))
        assertEquals(1, count("SELECT COUNT(*) FROM titolo WHERE tipo = 's'"))
        // Rai 1 and its copy share one guide channel: its programmes once
        assertEquals(13, count("SELECT COUNT(*) FROM programma"))
        assertTrue(SettingsStore.getInstance(app).isListaPronta())
    }

    @Test
    fun aPlaylistAccountImportsTheSameChannelsAndFilms() {
        // A playlist account carries its credentials in the URL query, so the user and password
        // fields are left empty.
        account("${stub.baseUrl()}/get.php?username=demo&password=demo123&type=m3u_plus", "", "", "playlist")
        val result = CatalogSyncer(app).runSync()
        assertTrue(result.message, result.success)
        // The playlist gives the same counts as the Xtream account: eight channels and three
        // films.
        assertEquals(8, result.channelCount)
        assertEquals(3, result.movieCount)
        assertEquals(8, count("SELECT COUNT(*) FROM canale"))
    }

    @Test
    fun aWrongPasswordEndsInTheCodesErrorAndARetry() {
        account(stub.baseUrl(), "demo", "sbagliata")
        val result = CatalogSyncer(app).runSync()
        assertFalse(result.success)
        assertEquals("Diretta non aggiornata", result.message)
        // The same failing login makes the worker ask for a retry rather than report a failure.
        assertEquals(ListenableWorker.Result.retry(),
            runBlocking { TestListenableWorkerBuilder<SincronizzaWorker>(app).build().doWork() })
    }

    @Test
    fun withoutAccountOrVpnTheSyncStopsQuietly() {
        // This first call runs before any login is stored; the next two lines add a login and then
        // set vpn_obbligatoria to true.
        assertEquals("provider non configurato", CatalogSyncer(app).runSync().message)
        account(stub.baseUrl(), "demo", "demo123")
        SettingsStore.getInstance(app).prefs.edit().putBoolean("vpn_obbligatoria", true).commit()
        assertEquals("senza VPN", CatalogSyncer(app).runSync().message)
    }

    @Test
    fun aHiddenCategoryKeepsItsChannelsOut() {
        account(stub.baseUrl(), "demo", "demo123")
        // Category "2" of type "d" is hidden before the sync, so its channel never enters the
        // table: 8 channels become 7, and none of them has Sport in its name.
        TvDatabase.getInstance(app).setHidden("d", "2", true)
        assertTrue(CatalogSyncer(app).runSync().success)
        assertEquals(7, count("SELECT COUNT(*) FROM canale"))
        assertEquals(0, count("SELECT COUNT(*) FROM canale WHERE nome LIKE '%Sport%'"))
    }

    @Test
    fun copiesOfAChannelShareOneKeyWithItsExtraTagOnceAtTheEnd() {
        // "IT: 24H News HD" loses its "IT:" prefix and its HD, and 24H goes to the end, giving the
        // same key as "News 24H".
        assertEquals("NEWS 24H", ChannelNameUtils.normalizeTitle("IT: 24H News HD"))
        assertEquals("NEWS 24H", ChannelNameUtils.normalizeTitle("News 24H"))
    }

    @Test
    fun aGuideChannelIsMatchedByNameButNotByANameLeftEmpty() {
        // channels named only in another script all normalize to ""
        val byName = linkedMapOf("" to mutableListOf<LiveChannel>(), "RAI 1" to mutableListOf())
        val guide = File(app.cacheDir, "guida.xml")
        guide.writeText("<tv><channel id=\"jade.hk\"><display-name>翡翠台</display-name></channel>"
            + "<channel id=\"rai1.it\"><display-name>Rai 1</display-name></channel></tv>")
        assertEquals(mapOf("rai1.it" to "RAI 1"), CatalogSyncer.matchChannelIds(byName, guide))
    }

    @Test
    fun aCategoryIsMarkedByACountryOrLanguageWordBeforeItsSeparator() {
        // A mark is read only from a whole word before the separator: "IT:", "Italia -" and "|UK|"
        // all count, while "ITV" and a mark after the separator do not.
        assertEquals("it", CatalogSyncer.categoryLanguage("IT: Sport"))
        assertEquals("it", CatalogSyncer.categoryLanguage("Italia - Cinema"))
        assertEquals("en", CatalogSyncer.categoryLanguage("|UK| News"))
        // other countries' words name their language, or their group
        assertEquals("es", CatalogSyncer.categoryLanguage("MX | Cine"))
        assertEquals("africa", CatalogSyncer.categoryLanguage("AFRICA: Nollywood"))
        // no separator, no mark before it, or only part of a word: no mark
        assertNull(CatalogSyncer.categoryLanguage("Musica"))
        assertNull(CatalogSyncer.categoryLanguage("Sport: IT"))
        assertNull(CatalogSyncer.categoryLanguage("ITV Drama: UK"))
    }

    @Test
    fun theLanguageFilterSaysWhenItLeavesNothingAndTheNextSyncThatKeepsSomethingClearsIt() {
        account(stub.baseUrl(), "demo", "demo123")
        val prefs = SettingsStore.getInstance(app).prefs
        // With solo_italiano on and lingua_contenuti set to "de", and category "4" hidden, the
        // filter leaves nothing, so the sync warns and stores motivo_vuoto.
        prefs.edit().putBoolean("solo_italiano", true).putString("lingua_contenuti", "de").commit()
        TvDatabase.getInstance(app).setHidden("d", "4", true)
        assertEquals(listOf("filtro lingua"), CatalogSyncer(app).runSync().warnings)
        assertEquals("filtro_lingua", prefs.getString("motivo_vuoto", ""))
        prefs.edit().putString("lingua_contenuti", "en").commit()
        assertTrue(CatalogSyncer(app).runSync().warnings.isEmpty())
        // Read with a null default, "" shows that the key is still there with an empty value
        // rather than removed.
        assertEquals("", prefs.getString("motivo_vuoto", null))
        // With "en", exactly one channel is kept.
        assertEquals(1, count("SELECT COUNT(*) FROM canale"))
    }

    @Test
    fun theLoadingBarShowsWhileTheSyncRunsAndHidesAfter() {
        // LiveData keeps one main-thread handler per process, and a value posted to an earlier test's
        // looper stays pending: deliver it, then post to this test's looper
        (androidx.lifecycle.LiveData::class.java.getDeclaredField("mPostValueRunnable")
            .apply { isAccessible = true }.get(ProgressHub.updates) as Runnable).run()
        // Resets the shared value, so the bar starts from no progress.
        ProgressHub.updates.value = null
        // Runs disk work inline and posts main-thread work to this test's looper, which
        // ShadowLooper.idleMainLooper then drains.
        ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
            override fun executeOnDiskIO(runnable: Runnable) = runnable.run()
            override fun postToMainThread(runnable: Runnable) { Handler(Looper.getMainLooper()).post(runnable) }
            override fun isMainThread() = Looper.myLooper() == Looper.getMainLooper()
        })
        val activity = Robolectric.buildActivity(InformazioniActivity::class.java).setup().get()
        // The bar is looked up by its tag inside the content view.
        val bar = activity.findViewById<android.view.ViewGroup>(android.R.id.content).findViewWithTag<View>("barra_caricamento")
        assertEquals(View.GONE, bar.visibility)
        ProgressHub.publish(R.string.fase_canali, 5)
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, bar.visibility)
        ProgressHub.publishFinished()
        ShadowLooper.idleMainLooper()
        // The GONE check comes only after the main looper's clock has been moved five seconds on.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals(View.GONE, bar.visibility)
        // Clears the delegate so later tests use the default executor again.
        ArchTaskExecutor.getInstance().setDelegate(null)
    }
}
