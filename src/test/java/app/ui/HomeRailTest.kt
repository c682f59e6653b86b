/*
 * Checks Home's side rail and the proposal to hide categories that a sync finds. Before each test
 * the app is reset, Home's cached content is cleared and the update check is marked as already
 * started. A playlist account is stored with the guide done and no VPN requirement, so Home opens
 * to its normal content. The idle helper pumps the main looper 50 times with 20 ms pauses, about a
 * second, so that background work can post back.
 */
package app.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import it.sylavan.app.CercaActivity
import it.sylavan.app.ElencoActivity
import it.sylavan.app.HomeActivity
import it.sylavan.app.ImpostazioniActivity
import it.sylavan.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Home's side rail and the new-categories proposal (issue 7). */
@RunWith(RobolectricTestRunner::class)
class HomeRailTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        freshApp(app)
        // Both fields live in Home's companion and survive from one test to the next, so they are
        // set here. Marking the update check as started keeps Home from running it.
        HomeActivity.cachedContent = null
        HomeActivity.updateCheckStarted = true
        val store = SettingsStore.getInstance(app)
        store.saveLogins(listOf(ServerLogin("Prova", "http://127.0.0.1:9", "", "", "playlist", "")))
        store.prefs.edit().putBoolean("guida_fatta", true).putBoolean("vpn_obbligatoria", false).commit()
    }

    private fun idle() {
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    }

    @Test
    fun eachRailEntryOpensItsSection() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle()
        val expected = mapOf(
            R.id.lat_diretta to (ElencoActivity::class.java.name to "cat_diretta"),
            R.id.lat_film to (ElencoActivity::class.java.name to "cat_film"),
            R.id.lat_serie to (ElencoActivity::class.java.name to "cat_serie"),
            R.id.lat_preferiti to (ElencoActivity::class.java.name to "preferiti"),
            R.id.lat_cerca to (CercaActivity::class.java.name to null),
            R.id.lat_impostazioni to (ImpostazioniActivity::class.java.name to null))
        // Each click should start one activity, and nextStartedActivity removes it from the queue,
        // so each round sees only its own intent. Search and settings expect a null livello extra.
        for ((id, target) in expected) {
            home.findViewById<View>(id).performClick()
            val started = shadowOf(home).nextStartedActivity
            assertEquals(target.first, started.component!!.className)
            assertEquals(target.second, started.getStringExtra("livello"))
        }
    }

    @Test
    fun theProposalHidesTheNewCategoriesWhenAsked() {
        val db = TvDatabase.getInstance(app).writableDatabase
        db.execSQL("INSERT INTO categoria(id,nome,ordine) VALUES('c1','IT: Sport',0)")
        db.execSQL("INSERT INTO categoria(id,nome,ordine) VALUES('c2','UK: News',1)")
        db.execSQL("INSERT INTO canale(id,nome,categoria,chiave) VALUES(1,'Sport Uno','c1','SPORTUNO')")
        db.execSQL("INSERT INTO canale(id,nome,categoria,chiave) VALUES(2,'News One','c2','NEWSONE')")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle()
        // The sync is started by hand after the first idle. With two categories in the database,
        // it is expected to end in the proposal dialog.
        home.startSyncIfNeeded()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        fun buttons(view: View): List<Button> = when (view) {
            is Button -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
            else -> emptyList()
        }
        // The hide button is found by its label and pressed. Both c1 and c2 must then be among the
        // hidden ids of kind d.
        buttons(dialog.window!!.decorView).first { it.text == app.getString(R.string.proposta_nascondi) }.performClick()
        idle()
        assertTrue(TvDatabase.getInstance(app).getHiddenIds("d").containsAll(listOf("c1", "c2")))
    }
}
