/*
 * Checks the list screen and the search screen against a small catalogue written straight into the
 * database before each test: one category with one channel, one channel with no category, and two
 * groups with one title each. The list tests open ElencoActivity with a level extra and an
 * optional category extra, then wait on the adapter's item count. The search tests either run the
 * search coroutine block directly through runBlocking, or type into the search screen and advance
 * the looper clock. Hiding is set through the database, and hidden entries must then drop out of
 * both the categories list and the search results.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.lifecycle.ActivityCoroutineBlock;
import androidx.recyclerview.widget.RecyclerView;

import it.sylavan.app.CercaActivity;
import it.sylavan.app.ElencoActivity;
import it.sylavan.app.RiproduzioneActivity;
import it.sylavan.app.SchedaActivity;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.GlobalScope;

import listeners.EntryClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Lists (job 6) and search (job 10): categories, titles, hiding, and the search rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ElencoCercaTest {

    private Application app;
    private TvDatabase tv;

    @Before
    public void catalogo() {
        app = RuntimeEnvironment.getApplication();
        TestAppKt.freshApp(app);
        SettingsStore store = SettingsStore.getInstance(app);
        store.saveLogins(Collections.singletonList(
                new ServerLogin("Prova", "http://127.0.0.1:9", "", "", "playlist", "")));
        store.prefs.edit().putLong("ultima_sync", System.currentTimeMillis()).commit();
        tv = TvDatabase.getInstance(app);
        SQLiteDatabase db = tv.getWritableDatabase();
        // Rai 1 sits in category c1, while Aurora TV has a NULL category. Group g1 holds Raid and
        // g2 holds Bravura; the hiding and search tests below rely on this layout.
        db.execSQL("INSERT INTO categoria(id,nome,ordine) VALUES('c1','IT: Notizie',0)");
        db.execSQL("INSERT INTO canale(id,nome,logo,categoria,epg,numero,chiave) VALUES(1,'Rai 1','','c1','e1',1,'RAI1')");
        // A channel without a category must still be found by the search.
        db.execSQL("INSERT INTO canale(id,nome,logo,categoria,epg,numero,chiave) VALUES(2,'Aurora TV','',NULL,'e2',2,'AURORA')");
        db.execSQL("INSERT INTO gruppo(tipo,id,nome,ordine) VALUES('f','g1','Azione',0)");
        db.execSQL("INSERT INTO gruppo(tipo,id,nome,ordine) VALUES('f','g2','Commedia',1)");
        db.execSQL("INSERT INTO titolo(tipo,id,nome,copertina,categoria,estensione,voto,stream_url) VALUES('f',10,'Raid','','g1','mp4','7','')");
        db.execSQL("INSERT INTO titolo(tipo,id,nome,copertina,categoria,estensione,voto,stream_url) VALUES('f',11,'Bravura','','g2','mp4','6','')");
    }

    private static void attendi(RecyclerView list, int count) {
        // Runs up to 250 rounds of 20 ms and stops once the adapter exists and reports exactly
        // count items, so even a wait for 0 needs an adapter to be set. An interrupt ends the wait
        // early, and the last idle flushes work posted after the final check.
        for (int i = 0; i < 250 && (list.getAdapter() == null || list.getAdapter().getItemCount() != count); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ElencoActivity elenco(String livello, String categoria) {
        Intent intent = new Intent(app, ElencoActivity.class).putExtra("livello", livello);
        if (categoria != null) intent.putExtra("categoria", categoria);
        // setup() takes the activity through create, start and resume, so loading has begun by the
        // time it returns.
        return Robolectric.buildActivity(ElencoActivity.class, intent).setup().get();
    }

    @Test
    public void leCategorieSiApronoESiNascondono() throws Exception {
        ElencoActivity categorie = elenco("cat_film", null);
        attendi(categorie.recyclerView, 2);
        MultiTypeAdapter adapter = (MultiTypeAdapter) categorie.recyclerView.getAdapter();
        assertEquals(2, adapter.getItemCount());
        MediaGroup azione = (MediaGroup) adapter.getItems().get(0);
        assertEquals("Azione", azione.getName());

        ElencoActivity titoli = elenco("film", "g2");
        attendi(titoli.recyclerView, 1);
        assertEquals(1, titoli.recyclerView.getAdapter().getItemCount());

        // saveHiddenCategory is a suspend function, so Java calls it with the continuation that
        // runBlocking supplies. The effect is checked on a newly opened list, not on the one that
        // saved it.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> categorie.saveHiddenCategory(azione, cont));
        ElencoActivity dopo = elenco("cat_film", null);
        attendi(dopo.recyclerView, 1);
        List<Object> rimaste = ((MultiTypeAdapter) dopo.recyclerView.getAdapter()).getItems();
        assertEquals(1, rimaste.size());
        assertEquals("Commedia", ((MediaGroup) rimaste.get(0)).getName());
    }

    @SuppressWarnings("unchecked")
    private List<Outcome> cerca(String testo) throws Exception {
        CercaActivity activity = Robolectric.buildActivity(CercaActivity.class).setup().get();
        // runBlocking waits for the suspending invoke to finish, so the result is ready without
        // looper polling. The unchecked cast is why the method suppresses the warning.
        return (List<Outcome>) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> new ActivityCoroutineBlock(activity, testo, 1).invoke(GlobalScope.INSTANCE, cont));
    }

    private static List<String> titoli(List<Outcome> esiti) {
        List<String> out = new ArrayList<>();
        for (Outcome o : esiti) out.add(o.title);
        return out;
    }

    @Test
    public void digitareMostraIrisultatiDopo300msEApreLaScelta() {
        CercaActivity activity = Robolectric.buildActivity(CercaActivity.class).setup().get();
        // Each dispatcher adds its letter to the typed text. Results appear only after the looper
        // clock advances 300 ms, and the list must then hold four outcomes.
        new ClickDispatcher(activity, 1, "R").onClick(activity.scritto);
        new ClickDispatcher(activity, 1, "A").onClick(activity.scritto);
        assertEquals("RA", activity.scritto.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        attendi(activity.elenco, 4);
        List<Object> esiti = ((MultiTypeAdapter) activity.elenco.getAdapter()).getItems();
        assertEquals(4, esiti.size());

        Outcome canale = (Outcome) esiti.get(0);
        assertEquals("Rai 1", canale.title);
        // A channel outcome is expected to start the player with the channel id in the canale
        // extra. The title outcome below instead starts the detail screen with its id in the id
        // extra.
        new EntryClickListener(6, canale).onClick(null);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(RiproduzioneActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("canale", 0));

        Outcome film = (Outcome) esiti.get(1);
        assertEquals("Raid", film.title);
        new EntryClickListener(6, film).onClick(null);
        Intent scheda = shadowOf(activity).getNextStartedActivity();
        assertEquals(SchedaActivity.class.getName(), scheda.getComponent().getClassName());
        assertEquals(10, scheda.getIntExtra("id", 0));

        // After PULISCI and the same 300 ms wait, the list must drop to zero items.
        new ClickDispatcher(activity, 1, "PULISCI").onClick(activity.scritto);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        attendi(activity.elenco, 0);
        assertEquals(0, activity.elenco.getAdapter().getItemCount());
    }

    @Test
    public void iPrefissiVengonoPrimaPoiICanaliPoiIlTitolo() throws Exception {
        // For "ra", Rai 1 and Raid start with the text and come first, channel before title.
        // Aurora TV and Bravura only contain it and follow in the same channel-then-title order.
        // Aurora TV is found even though it has no category.
        assertEquals(java.util.Arrays.asList("Rai 1", "Raid", "Aurora TV", "Bravura"), titoli(cerca("ra")));
    }

    @Test
    public void leCategorieNascosteSparisconoDallaRicerca() throws Exception {
        // Hiding c1 and g1 removes Rai 1 and Raid from the results. The channel with no category
        // and the title in g2 stay.
        tv.setHidden("d", "c1", true);
        tv.setHidden("f", "g1", true);
        List<String> trovati = titoli(cerca("ra"));
        assertFalse(trovati.contains("Rai 1"));
        assertFalse(trovati.contains("Raid"));
        assertTrue(trovati.contains("Aurora TV"));
        assertTrue(trovati.contains("Bravura"));
    }

    @Test
    public void laPosizioneSalvataSiMostraInMinuti() {
        // The value is in seconds: 600 shows as whole minutes, and 5400 (90 minutes) as hours plus
        // minutes.
        assertEquals("10 min", CercaActivity.formatDuration(app, 600L));
        assertEquals("1h 30m", CercaActivity.formatDuration(app, 5400L));
        assertNotNull(tv);
    }
}
