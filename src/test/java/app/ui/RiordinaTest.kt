/*
 * Drives RiordinaPreferitiActivity under Robolectric against a database seeded with one channel,
 * one film and one series. It checks that the up and down arrows reorder favourites, that the new
 * order survives reopening the screen and reaches the favourites row of HomeActivity, and that an
 * empty list shows an explanatory message. Each test marks favourites with favourites(), opens the
 * screen with open(), which waits until the adapter holds the expected count, and clicks arrows
 * with move(), which pumps the main looper until the list settles.
 */
package app.ui

import android.os.Looper
import android.view.View
import it.sylavan.app.HomeActivity
import it.sylavan.app.R
import it.sylavan.app.RiordinaPreferitiActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Reorder favourites (issue 14): the arrows move a favourite and the order is kept everywhere. */
@RunWith(RobolectricTestRunner::class)
class RiordinaTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Assigned in start() after freshApp, so every test reads the database instance built for its
     * own run.
     */
    private lateinit var tv: TvDatabase

    @Before fun start() {
        freshApp(app)
        // These HomeActivity companion fields outlive any one activity, so they are set here
        // before any screen is built in the test.
        HomeActivity.cachedContent = null
        HomeActivity.updateCheckStarted = true
        val store = SettingsStore.getInstance(app)
        store.saveLogins(listOf(ServerLogin("Prova", "http://127.0.0.1:9", "", "", "playlist", "")))
        // commit() writes synchronously, so the activities built later in the test already see
        // these values.
        store.prefs.edit().putBoolean("guida_fatta", true).putBoolean("vpn_obbligatoria", false)
            .putLong("ultima_sync", System.currentTimeMillis()).commit()
        tv = TvDatabase.getInstance(app)
        val db = tv.writableDatabase
        // Seed rows: channel 1 (chiave RAI1) in category c1, film 10 in group g1 and series 20 in
        // group g2; tests refer to them as the keys "d:1", "f:10" and "s:20".
        db.execSQL("INSERT INTO categoria(id,nome,ordine) VALUES('c1','IT: Notizie',0)")
        db.execSQL("INSERT INTO canale(id,nome,logo,categoria,epg,numero,chiave) VALUES(1,'Rai 1','','c1','e1',1,'RAI1')")
        db.execSQL("INSERT INTO gruppo(tipo,id,nome,ordine) VALUES('f','g1','Azione',0)")
        db.execSQL("INSERT INTO titolo(tipo,id,nome,copertina,categoria,estensione,voto,stream_url) VALUES('f',10,'Raid','','g1','mp4','7','')")
        db.execSQL("INSERT INTO gruppo(tipo,id,nome,ordine) VALUES('s','g2','Drammi',0)")
        db.execSQL("INSERT INTO titolo(tipo,id,nome,copertina,categoria,estensione,voto,stream_url) VALUES('s',20,'La casa','','g2','','8','')")
    }

    /**
     * Splits each key at the colon into type and id, so "f:10" becomes setFavorite(10, "f", true);
     * keys are marked in argument order, and a key without a colon makes the destructuring throw.
     */
    private fun favourites(vararg keys: String) = keys.forEach { val (t, id) = it.split(":"); tv.setFavorite(id.toInt(), t, true) }

    /**
     * Reads the names straight from the adapter items, each cast to SortedFavorite; while no
     * adapter is set the result is an empty list.
     */
    private fun names(a: RiordinaPreferitiActivity) =
        (a.elenco.adapter as MultiTypeAdapter?)?.items.orEmpty().map { (it as SortedFavorite).name }

    /**
     * setup() brings the activity to resumed, then waitFor polls until an adapter is set and holds
     * count rows, so open(0) still needs an adapter before it returns.
     */
    private fun open(count: Int) = Robolectric.buildActivity(RiordinaPreferitiActivity::class.java).setup().get()
        .also { a -> waitFor { a.elenco.adapter != null && names(a).size == count } }

    private fun row(a: RiordinaPreferitiActivity, pos: Int): ContentViewHolder {
        // A holder exists only once RecyclerView has laid out that position, so the lookup waits
        // for it before casting to ContentViewHolder.
        waitFor { a.elenco.findViewHolderForAdapterPosition(pos) != null }
        return a.elenco.findViewHolderForAdapterPosition(pos) as ContentViewHolder
    }

    /** Clicks an arrow and waits until the list shows [expected]. */
    private fun move(a: RiordinaPreferitiActivity, pos: Int, up: Boolean, expected: List<String>) {
        val holder = row(a, pos)
        (if (up) holder.up else holder.down).performClick()
        // Ten rounds of 10 ms looper time plus 20 ms of real sleep let both posted main-thread
        // work and work on other threads move forward before the list is checked.
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); Thread.sleep(20) }
        // Also waits for row 0 to be bound again, so a later row() call finds holders in the
        // rebuilt list.
        waitFor { names(a) == expected && a.elenco.findViewHolderForAdapterPosition(0) != null }
        assertEquals(expected, names(a))
    }

    @Test fun threeFavouritesAreMovedAndTheOrderIsShownEverywhere() {
        favourites("d:1", "f:10", "s:20")
        val screen = open(3)
        assertEquals(listOf("Rai 1", "Raid", "La casa"), names(screen))
        // The first row is the channel, so its type label must be the canale_tv string.
        assertEquals(app.getString(R.string.canale_tv), row(screen, 0).type.text.toString())
        // Down on row 0 swaps positions 0 and 1: [Rai 1, Raid, La casa] becomes [Raid, Rai 1, La
        // casa].
        move(screen, 0, up = false, expected = listOf("Raid", "Rai 1", "La casa"))
        waitFor { row(screen, 1).itemView.hasFocus() }
        assertTrue("the moved favourite keeps the focus", row(screen, 1).itemView.hasFocus())
        // Up on row 2 swaps it with row 1: [Raid, Rai 1, La casa] becomes [Raid, La casa, Rai 1].
        move(screen, 2, up = true, expected = listOf("Raid", "La casa", "Rai 1"))

        // A newly built screen shows the same order, so it comes from storage and not from the
        // first screen's adapter.
        assertEquals(listOf("Raid", "La casa", "Rai 1"), names(open(3)))
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val title = app.getString(R.string.riga_preferiti)
        waitFor { home.rowsAdapter?.rows.orEmpty().any { it.titolo == title } }
        val row = home.rowsAdapter!!.rows.first { it.titolo == title }
        // The home row lists its elements as "type:id" keys in the stored order.
        assertEquals(listOf("f:10", "s:20", "d:1"), row.elementi.map { it.key })
    }

    @Test fun theFirstCannotGoUpAndTheLastCannotGoDown() {
        favourites("d:1", "f:10", "s:20")
        val screen = open(3)
        // The arrows that would move an item past either end of the list are disabled.
        assertFalse(row(screen, 0).up.isEnabled)
        assertTrue(row(screen, 0).down.isEnabled)
        assertFalse(row(screen, 2).down.isEnabled)
        // even a click that gets through leaves the order as it is
        move(screen, 0, up = true, expected = listOf("Rai 1", "Raid", "La casa"))
        move(screen, 2, up = false, expected = listOf("Rai 1", "Raid", "La casa"))
        // The stored order is checked too, not only the names shown on screen.
        assertEquals(listOf("d:1", "f:10", "s:20"), tv.getTvFavorites().map { "${it.type}:${it.id}" })
    }

    @Test fun withoutFavouritesTheScreenExplainsHowToAddThem() {
        // With no favourites, open(0) returns once an empty adapter is set.
        val screen = open(0)
        waitFor { screen.messageView.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, screen.messageView.visibility)
        assertEquals(app.getString(R.string.preferiti_spiega), screen.messageView.text.toString())
    }
}
