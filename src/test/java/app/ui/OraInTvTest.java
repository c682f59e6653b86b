/*
 * JUnit and Robolectric tests of OraInTvActivity and the source rules behind its playback.
 * catalogo resets the app, saves one playlist login and adds category c1 to TvDatabase. canale
 * inserts channels under c1, and apri opens the activity on c1, polling until its programmi list
 * reaches the expected size. Two tests drive the activity (rows, favourites, play, zap, focus of
 * the first row), one drives UniqueIndexPicker alone, and one calls ArchiveQueries.buildSources
 * and labelsFor on a TvDatabase built in the test.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.iptv.provider.IptvProviderClient;
import app.tls.ArchiveQueries;
import it.sylavan.app.OraInTvActivity;
import it.sylavan.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Ora in TV (job 7): the channel list of a category plays and zaps; rules of sources and fallback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OraInTvTest {

    /**
     * Every row goes to category c1 with archivio_giorni 0. epg is "e" plus the id and numero
     * equals the id, so a programme stored under 'e1' belongs to channel 1.
     */
    private static void canale(SQLiteDatabase db, int id, String nome, String chiave, int qualita, String etichetta, String url) {
        db.execSQL("INSERT INTO canale(id,nome,logo,categoria,epg,numero,chiave,qualita,etichetta,stream_url,archivio_giorni)"
                + " VALUES(?,?,'','c1',?,?,?,?,?,?,0)", new Object[]{id, nome, "e" + id, id, chiave, qualita, etichetta, url});
    }

    /** An empty catalogue with the category c1 "Notizie", under a playlist account. */
    private static SQLiteDatabase catalogo(Application app) {
        // freshApp runs first, so the login and the category land in a reset settings store and
        // database.
        TestAppKt.freshApp(app);
        SettingsStore.getInstance(app).saveLogins(Collections.singletonList(
                new ServerLogin("Prova", "http://127.0.0.1:9", "", "", "playlist", "")));
        SQLiteDatabase db = TvDatabase.getInstance(app).getWritableDatabase();
        db.execSQL("INSERT INTO categoria(id,nome,ordine) VALUES('c1','Notizie',0)");
        return db;
    }

    /** Opens Ora in TV on c1 and waits for its [righe] channels. */
    private static OraInTvActivity apri(Application app, int righe) {
        Intent intent = new Intent(app, OraInTvActivity.class).putExtra("categoria", "c1").putExtra("nome", "Notizie");
        OraInTvActivity activity = Robolectric.buildActivity(OraInTvActivity.class, intent).setup().get();
        // The list loads on a background thread, then binds on the main thread.
        for (int i = 0; i < 250 && activity.getProgrammi().size() < righe; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void unaCategoriaElencaIcanaliLiRiproduceECambiaCanale() {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = catalogo(app);
        canale(db, 1, "Uno", "UNO", 45, "", "http://127.0.0.1:9/live/1.ts");
        canale(db, 2, "Due", "DUE", 45, "", "http://127.0.0.1:9/live/2.ts");
        // The programme runs from ten minutes before to ten minutes after now (600000 ms each
        // way), so it is current and becomes the first row's titoloAdesso.
        long ora = System.currentTimeMillis();
        db.execSQL("INSERT INTO programma(epg,inizio,fine,titolo,descrizione) VALUES('e1',?,?,'Telegiornale','')",
                new Object[]{ora - 600_000L, ora + 600_000L});

        OraInTvActivity activity = apri(app, 2);
        assertEquals(2, activity.getProgrammi().size());
        assertEquals("Telegiornale", activity.getProgrammi().get(0).getTitoloAdesso());
        assertEquals(2, activity.getAdapter().getItemCount());

        // The star of a row toggles: a second click undoes the first.
        ChannelViewHolder2 riga = (ChannelViewHolder2) activity.getElenco().findViewHolderForAdapterPosition(1);
        riga.favoriteButton.performClick();
        assertTrue(TvDatabase.getInstance(app).isFavorite(2, "d"));
        riga.favoriteButton.performClick();
        assertFalse(TvDatabase.getInstance(app).isFavorite(2, "d"));
        assertEquals("\u2606", riga.favoriteButton.getText().toString());

        // riproduci(1) plays the channel with id 1. cambiaCanale(1) then moves one row forward, so
        // the channel becomes 2 and the player switches to that channel's URL.
        activity.riproduci(1);
        assertNotNull(activity.getPlayer());
        assertEquals("http://127.0.0.1:9/live/1.ts",
                activity.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());

        activity.cambiaCanale(1);
        assertEquals(2, activity.getIdCanale());
        assertEquals("http://127.0.0.1:9/live/2.ts",
                activity.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
        // Stops playback before the test ends.
        activity.fermaLettore();
    }

    @Test
    public void soloLaPrimaRigaSaleAlChipAncheQuandoLaSuaVistaServeUnaRigaPiuGiu() {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = catalogo(app);
        for (int id = 1; id <= 40; id++) canale(db, id, "Canale " + id, "C" + id, 45, "", "http://127.0.0.1:9/live/" + id + ".ts");
        OraInTvActivity activity = apri(app, 40);
        RecyclerView elenco = activity.getElenco();
        View prima = elenco.findViewHolderForAdapterPosition(0).itemView;
        // Only the row at position 0 sends focus up to the chip_tutti chip.
        assertEquals(R.id.chip_tutti, prima.getNextFocusUpId());
        // Scrolling down hands the first row's view to a later row.
        for (int i = 0; i < 100 && elenco.getChildViewHolder(prima).getAdapterPosition() <= 0; i++) {
            elenco.scrollBy(0, 60);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(elenco.getChildViewHolder(prima).getAdapterPosition() > 0);
        assertNotEquals(R.id.chip_tutti, prima.getNextFocusUpId());
    }

    @Test
    public void ogniFonteAlternativaUnaVoltaPoiUnRiprovoPoiLaResa() {
        UniqueIndexPicker picker = new UniqueIndexPicker();
        picker.reset(3, 0);
        assertEquals(new SwitchSource(1), picker.nextAction(true));
        assertEquals(new SwitchSource(2), picker.nextAction(true));
        assertSame(FirstSource.INSTANCE, picker.nextAction(true));
        assertSame(RepeatSource.INSTANCE, picker.nextAction(true));
        // Without automatic switching the same source is retried once.
        picker.reset(3, 0);
        assertSame(FirstSource.INSTANCE, picker.nextAction(false));
        assertSame(RepeatSource.INSTANCE, picker.nextAction(false));
    }

    @Test
    public void leFontiSonoIlCanalePoiLeSueCopieDallaQualitaPiuAlta() {
        Application app = RuntimeEnvironment.getApplication();
        // Built with its constructor rather than getInstance and closed at the end, so this test
        // uses its own database.
        TvDatabase tv = new TvDatabase(app);
        SQLiteDatabase db = tv.getWritableDatabase();
        // Three rows share chiave "RAI 1" with qualita 60, 90 and 30, and one row has "RAI 2".
        canale(db, 10, "Rai 1 HD", "RAI 1", 60, "HD", "http://p/10.ts");
        canale(db, 11, "Rai 1 4K", "RAI 1", 90, "4K", "http://p/11.ts");
        canale(db, 12, "Rai 1", "RAI 1", 30, "", "http://p/12.ts");
        canale(db, 13, "Rai 2", "RAI 2", 45, "", "http://p/13.ts");

        // For channel 10, the list starts with that channel and then adds its copies by falling
        // qualita: 11 (90), then 12 (30). Channel 13 has another chiave and is left out.
        List<Fonte> fonti = ArchiveQueries.buildSources(null, tv, 10);
        assertEquals(3, fonti.size());
        assertEquals("http://p/10.ts", fonti.get(0).getUrl());
        assertEquals("http://p/11.ts", fonti.get(1).getUrl());
        assertEquals("http://p/12.ts", fonti.get(2).getUrl());
        // A label is "Fonte" plus the source's number, with " · " and the etichetta added when the
        // etichetta is not empty, so channel 12 gets just "Fonte 3".
        List<String> etichette = ArchiveQueries.labelsFor(app, fonti);
        assertEquals("Fonte 1 · HD", etichette.get(0));
        assertEquals("Fonte 3", etichette.get(2));

        // Xtream: addresses from the current credentials.
        IptvProviderClient client = new IptvProviderClient("http://127.0.0.1:9", "u", "p");
        List<Fonte> xtream = ArchiveQueries.buildSources(client, tv, 13);
        assertEquals(1, xtream.size());
        assertEquals(client.buildLiveTsUrl(13), xtream.get(0).getUrl());
        tv.close();
    }
}
