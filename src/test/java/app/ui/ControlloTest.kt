/*
 * Robolectric tests of the hidden-categories screen. Each test starts from freshApp with one saved
 * login, then seeds two live categories and two film groups with one entry each, plus one series
 * group with one title. Categories are hidden either through the lists screen, as a user would, or
 * directly with setHidden. The checks look at the section button labels, the list rows, the latest
 * toast and getHiddenIds. Loading is asynchronous, so each check first waits with waitFor.
 */
package app.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import it.sylavan.app.ControlloActivity
import it.sylavan.app.ElencoActivity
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
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Hidden categories (issue 15): listed per section with counts, restored one at a time or all. */
@RunWith(RobolectricTestRunner::class)
class ControlloTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var tv: TvDatabase

    @Before fun start() {
        freshApp(app)
        val store = SettingsStore.getInstance(app)
        store.saveLogins(listOf(ServerLogin("Prova", "http://127.0.0.1:9", "", "", "playlist", "")))
        // Stores the current time under ultima_sync and vpn_obbligatoria as false, with commit, so
        // both are written before any screen reads them.
        store.prefs.edit().putLong("ultima_sync", System.currentTimeMillis()).putBoolean("vpn_obbligatoria", false).commit()
        tv = TvDatabase.getInstance(app)
        val db = tv.writableDatabase
        // Two live categories, each given a channel below, so the live lists start with two groups
        // and drop to one after a hide.
        db.execSQL("INSERT INTO categoria(id,nome,ordine) VALUES('c1','IT: Notizie',0)")
        db.execSQL("INSERT INTO categoria(id,nome,ordine) VALUES('c2','IT: Sport',1)")
        db.execSQL("INSERT INTO canale(id,nome,logo,categoria,epg,numero,chiave) VALUES(1,'Rai 1','','c1','e1',1,'RAI1')")
        db.execSQL("INSERT INTO canale(id,nome,logo,categoria,epg,numero,chiave) VALUES(2,'Sport Uno','','c2','e2',2,'SPORT1')")
        // The film lists also start with two groups, which is the count that lists(level, 2) in
        // hideInLists waits for.
        db.execSQL("INSERT INTO gruppo(tipo,id,nome,ordine) VALUES('f','g1','Azione',0)")
        db.execSQL("INSERT INTO gruppo(tipo,id,nome,ordine) VALUES('f','g2','Commedia',1)")
        db.execSQL("INSERT INTO titolo(tipo,id,nome,copertina,categoria,estensione,voto,stream_url) VALUES('f',10,'Raid','','g1','mp4','7','')")
        db.execSQL("INSERT INTO titolo(tipo,id,nome,copertina,categoria,estensione,voto,stream_url) VALUES('f',11,'Bravura','','g2','mp4','6','')")
        db.execSQL("INSERT INTO gruppo(tipo,id,nome,ordine) VALUES('s','g3','Drammi',0)")
        db.execSQL("INSERT INTO titolo(tipo,id,nome,copertina,categoria,estensione,voto,stream_url) VALUES('s',20,'La casa','','g3','','8','')")
    }

    /**
     * Walks the view tree depth first and collects every Button, so that dialog buttons can be
     * found by their label.
     */
    private fun buttons(view: View): List<Button> = when (view) {
        is Button -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun choose(label: Int) {
        // Clicks the first button in the latest dialog whose text equals the string resource. If
        // none matches, first throws NoSuchElementException.
        buttons(ShadowDialog.getLatestDialog().window!!.decorView).first { it.text == app.getString(label) }.performClick()
    }

    private fun groups(list: androidx.recyclerview.widget.RecyclerView) =
        (list.adapter as MultiTypeAdapter?)?.items.orEmpty().map { (it as MediaGroup).name }

    private fun lists(level: String, count: Int): ElencoActivity {
        val intent = Intent(app, ElencoActivity::class.java).putExtra("livello", level)
        return Robolectric.buildActivity(ElencoActivity::class.java, intent).setup().get()
            .also { e -> waitFor { groups(e.recyclerView).size == count } }
    }

    /** Hides a category the way the user does it in the lists: its hide button, then "Nascondi". */
    private fun hideInLists(level: String, name: String) {
        val list = lists(level, 2).recyclerView
        val pos = groups(list).indexOf(name)
        // Right after the list fills, the row may not be bound yet, so this waits for its view
        // holder before clicking hide.
        waitFor { list.findViewHolderForAdapterPosition(pos) != null }
        (list.findViewHolderForAdapterPosition(pos) as CategoryViewHolder).hideButton.performClick()
        choose(R.string.nascondi)
        waitFor { groups(list).size == 1 }
    }

    private fun open() = Robolectric.buildActivity(ControlloActivity::class.java).setup().get()
        .also { c -> waitFor { c.elenco.adapter != null } }

    /**
     * Joins the three section labels with spaces. For example, it gives "Diretta (1) Film (1)
     * Serie (0)" after one live category and one film group are hidden.
     */
    private fun counts(c: ControlloActivity) =
        listOf(c.liveButton, c.filmButton, c.seriesButton).joinToString(" ") { it.text }

    private fun clickRow(c: ControlloActivity, pos: Int) {
        waitFor { c.elenco.findViewHolderForAdapterPosition(pos) != null }
        c.elenco.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
    }

    @Test fun twoHiddenCategoriesAreListedAndRestoredOneThenAll() {
        hideInLists("cat_diretta", "IT: Sport")
        hideInLists("cat_film", "Azione")
        val screen = open()
        waitFor { counts(screen) == "Diretta (1) Film (1) Serie (0)" }
        assertEquals("Diretta (1) Film (1) Serie (0)", counts(screen))
        // The list shows the live section first, so only the hidden live category appears here.
        assertEquals(listOf("IT: Sport"), groups(screen.elenco))

        clickRow(screen, 0)
        waitFor { groups(screen.elenco).isEmpty() }
        assertEquals("Diretta (0) Film (1) Serie (0)", counts(screen))
        // After the restore, IT: Sport shows again in the live lists next to IT: Notizie.
        assertEquals(listOf("IT: Notizie", "IT: Sport"), groups(lists("cat_diretta", 2).recyclerView))

        screen.filmButton.performClick()
        waitFor { groups(screen.elenco) == listOf("Azione") }
        assertEquals(listOf("Azione"), groups(screen.elenco))
        screen.restoreAllButton.performClick()
        choose(R.string.ripristina_tutto)
        // This waits only on the first two counts; the assertion on the next line checks the full
        // string.
        waitFor { groups(screen.elenco).isEmpty() && counts(screen).startsWith("Diretta (0) Film (0)") }
        assertEquals("Diretta (0) Film (0) Serie (0)", counts(screen))
        assertEquals(app.getString(R.string.tutte_categorie_ripristinate), ShadowToast.getTextOfLatestToast())
        assertEquals(2, groups(lists("cat_film", 2).recyclerView).size)
    }

    @Test fun cancellingRestoreAllKeepsEverythingHidden() {
        tv.setHidden("d", "c1", true)
        tv.setHidden("f", "g2", true)
        val screen = open()
        waitFor { groups(screen.elenco).size == 1 }
        screen.restoreAllButton.performClick()
        choose(R.string.annulla)
        // Runs the main looper in short steps with real sleeps between them, giving any background
        // work time to finish before the checks.
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); Thread.sleep(20) }
        assertEquals("Diretta (1) Film (1) Serie (0)", counts(screen))
        assertEquals(setOf("c1"), tv.getHiddenIds("d"))
        assertEquals(setOf("g2"), tv.getHiddenIds("f"))
    }

    @Test fun restoringTheLastRowOfASectionMovesTheFocusToItsButton() {
        tv.setHidden("s", "g3", true)
        val screen = open()
        screen.seriesButton.performClick()
        waitFor { groups(screen.elenco) == listOf("Drammi") }
        assertEquals(listOf("Drammi"), groups(screen.elenco))
        clickRow(screen, 0)
        waitFor { groups(screen.elenco).isEmpty() }
        assertEquals("Diretta (0) Film (0) Serie (0)", counts(screen))
        // Once the last series row is restored the list is empty, and the focus moves to the
        // series section button.
        assertTrue(screen.seriesButton.hasFocus())
        assertTrue(tv.getHiddenIds("s").isEmpty())
    }
}
