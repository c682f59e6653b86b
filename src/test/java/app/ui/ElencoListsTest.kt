/*
 * Checks that the favourites level and the history level of the list screen show what was marked
 * and what has saved progress. One channel and two titles are inserted before the test. The test
 * stores one favourite of each kind and one progress entry through the database, then opens each
 * screen. The open helper waits only for an adapter to exist, not for a particular item count.
 */
package app.ui

import android.content.Intent
import android.os.Looper
import it.sylavan.app.ElencoActivity
import it.sylavan.app.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The favourites and history lists show what was marked and watched (issue 8). */
@RunWith(RobolectricTestRunner::class)
class ElencoListsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        freshApp(app)
        SettingsStore.getInstance(app).saveLogins(listOf(ServerLogin("Prova", "http://127.0.0.1:9", "", "", "playlist", "")))
        val db = TvDatabase.getInstance(app).writableDatabase
        db.execSQL("INSERT INTO canale(id,nome,categoria,chiave) VALUES(1,'Rai 1','c1','RAI1')")
        // Bound arguments give titles 1 and 2 the names Film 1 and Film 2, both in group g1.
        for (id in 1..2) db.execSQL("INSERT INTO titolo(tipo,id,nome,categoria) VALUES('f',?,?,'g1')", arrayOf<Any>(id, "Film $id"))
    }

    private fun open(level: String): ElencoActivity {
        val activity = Robolectric.buildActivity(ElencoActivity::class.java,
            Intent(app, ElencoActivity::class.java).putExtra("livello", level)).setup().get()
        // Up to 100 rounds of idling and 20 ms sleeps, ending as soon as the adapter is set.
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.recyclerView.adapter != null) break
            Thread.sleep(20)
        }
        return activity
    }

    @Test
    fun markedAndWatchedTitlesShowInTheirLists() {
        val tv = TvDatabase.getInstance(app)
        tv.setFavorite(1, "d", true)
        tv.setFavorite(2, "f", true)
        tv.saveProgress("f", 1, "Film 1", 600L, 5400L, 0, 0, 0)
        Thread.sleep(300)
        val favourites = open("preferiti")
        assertEquals(2, favourites.recyclerView.adapter!!.itemCount)
        // Favourite keys read type:id, so channel 1 under d and title 2 under f give d:1 and f:2.
        // The status line is formatted with a count of one for each kind.
        assertEquals(setOf("d:1", "f:2"), favourites.favoriteKeys)
        assertEquals(app.getString(R.string.conteggio_preferiti, 1, 1), favourites.statusView.text.toString())
        val history = open("recenti")
        // Only title 1 has saved progress, so history holds one item.
        assertEquals(1, history.recyclerView.adapter!!.itemCount)
        assertEquals(app.getString(R.string.conteggio_cronologia, 1), history.statusView.text.toString())
    }
}
