/*
 * Starts RiproduzioneActivity under Robolectric for a live channel stored as two rows that share
 * the chiave UNO, and for a film with saved progress. It checks source order, the move to the next
 * source after a network playback error, the resume position, the source and format choice
 * dialogs, and a few pure helpers. catalogo() resets the app and seeds the database before each
 * test, and diretta() builds the live intent and brings the activity up to resumed. Apart from the
 * choice dialogs, the tests drive the activity through its getters and player listener rather than
 * through its views.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.LinearLayout;

import androidx.media3.common.PlaybackException;
import androidx.media3.ui.AspectRatioFrameLayout;

import it.sylavan.app.R;
import it.sylavan.app.RiproduzioneActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** Player (job 8): a live channel and a film start; source fallback, resume, options; rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RiproduzioneTest {

    /**
     * The two stream URLs are what tells the tests which of the two sources is playing.
     */
    private static final String URL_1 = "http://127.0.0.1:9/live/1.ts";
    private static final String URL_2 = "http://127.0.0.1:9/live/2.ts";

    private Application app;
    private TvDatabase tv;

    @Before
    public void catalogo() {
        app = RuntimeEnvironment.getApplication();
        TestAppKt.freshApp(app);
        SettingsStore store = SettingsStore.getInstance(app);
        store.saveLogins(Collections.singletonList(
                new ServerLogin("Prova", "http://127.0.0.1:9", "", "", "playlist", "")));
        // commit() stores the value synchronously, before any activity is built.
        store.prefs.edit().putBoolean("vpn_obbligatoria", false).commit();
        tv = TvDatabase.getInstance(app);
        SQLiteDatabase db = tv.getWritableDatabase();
        // Row 1 has qualita 60 and label HD, and row 2 has qualita 30; the first test expects the
        // source list to begin with row 1's URL.
        db.execSQL("INSERT INTO categoria(id,nome,ordine) VALUES('c1','Notizie',0)");
        // Two copies of one channel (same chiave): two sources.
        db.execSQL("INSERT INTO canale(id,nome,logo,categoria,epg,numero,chiave,qualita,etichetta,stream_url,archivio_giorni)"
                + " VALUES(1,'Uno HD','','c1','e1',1,'UNO',60,'HD',?,0)", new Object[]{URL_1});
        db.execSQL("INSERT INTO canale(id,nome,logo,categoria,epg,numero,chiave,qualita,etichetta,stream_url,archivio_giorni)"
                + " VALUES(2,'Uno','','c1','e1',2,'UNO',30,'',?,0)", new Object[]{URL_2});
    }

    /**
     * Live intent: diretta true, the channel id, and a lista holding only that id; setup() runs
     * the activity up to resumed.
     */
    private RiproduzioneActivity diretta(int canale) {
        Intent intent = new Intent(app, RiproduzioneActivity.class)
                .putExtra("diretta", true).putExtra("canale", canale).putExtra("lista", new int[]{canale});
        return Robolectric.buildActivity(RiproduzioneActivity.class, intent).setup().get();
    }

    @Test
    public void unCanaleSiAvviaEseLaFonteFallisceSiPassaAllaSuccessiva() {
        RiproduzioneActivity activity = diretta(1);
        assertNotNull(activity.getPlayer());
        assertEquals(2, activity.getSources().size());
        assertEquals(URL_1, activity.getSources().get(0).getUrl());

        // The error is handed straight to the listener, so no real network failure is needed; with
        // a network code the player is expected to move from index 0 to index 1.
        activity.getPlayerListener().onPlayerError(new PlaybackException(
                "rete", null, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED));
        assertEquals(URL_2, activity.getCurrentUrl());
        assertEquals(1, activity.getSourceIndex());
    }

    @Test
    public void unFilmRiprendeDallaPosizioneSalvata() {
        // Progress is saved as 95 of 5400, keyed by type "f" and id 501, which match the extras
        // below.
        tv.saveProgress("f", 501, "Corsa contro il tempo", 95L, 5400L, 0, 0, 0);
        Intent intent = new Intent(app, RiproduzioneActivity.class)
                .putExtra("diretta", false).putExtra("url", "http://127.0.0.1:9/movie/u/p/501.mp4")
                .putExtra("nome", "Corsa contro il tempo").putExtra("tipo", "f").putExtra("id", 501);
        RiproduzioneActivity activity = Robolectric.buildActivity(RiproduzioneActivity.class, intent).setup().get();
        assertNotNull(activity.getPlayer());
        assertEquals("http://127.0.0.1:9/movie/u/p/501.mp4", activity.getCurrentUrl());
        // Saved in seconds, resumed in milliseconds.
        assertEquals(95_000L, activity.getPlayer().getCurrentPosition());
    }

    @Test
    public void leOpzioniElencanoLeFontiEapplicanoLaScelta() {
        // The preference is written before the activity starts, so the activity sees it from the
        // beginning.
        SettingsStore.getInstance(app).prefs.edit().putBoolean("cambio_fonte_auto", false).commit();
        RiproduzioneActivity activity = diretta(1);

        // A click on the source button opens a dialog whose R.id.elenco_scelte holds one child per
        // source, two here.
        new PlayerControlsListener(activity, 3).onClick(activity.getSourceButton());
        Dialog dialog = ShadowDialog.getLatestDialog();
        LinearLayout scelte = dialog.findViewById(R.id.elenco_scelte);
        assertEquals(2, scelte.getChildCount());
        // Picks the second source, then idles the main looper so any work posted by the click runs
        // before the asserts.
        scelte.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.getSourceIndex());
        assertEquals(URL_2, activity.getCurrentUrl());
        // After the manual pick, getHasAutoSwitched reads true.
        assertTrue(activity.getHasAutoSwitched());

        // Format: the third choice (fill) is saved and applied to the player view.
        new PlayerControlsListener(activity, 0).onClick(activity.getFormatButton());
        LinearLayout formati = ShadowDialog.getLatestDialog().findViewById(R.id.elenco_scelte);
        assertEquals(3, formati.getChildCount());
        formati.getChildAt(2).performClick();
        // Choice index 2 is stored as formato_video.
        assertEquals(2, SettingsStore.getInstance(app).prefs.getInt("formato_video", 0));
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, activity.getPlayerView().getResizeMode());
    }

    @Test
    public void regole() {
        // 3,725,000 ms is 3725 s, which is 1 h 2 min 5 s, giving "1:02:05"; 65,000 ms has no hours
        // and gives "1:05"; a negative value gives "0:00".
        assertEquals("1:02:05", RiproduzioneActivity.Companion.formatDuration(3_725_000L));
        assertEquals("1:05", RiproduzioneActivity.Companion.formatDuration(65_000L));
        assertEquals("0:00", RiproduzioneActivity.Companion.formatDuration(-5L));
        RiproduzioneActivity activity = diretta(1);
        // The schedule rows show the time (timeFormat), the day row the weekday (weekdayFormat).
        assertEquals("HH:mm", activity.getTimeFormat().toPattern());
        assertEquals("EEEE d", activity.getWeekdayFormat().toPattern());
        // Measured frame rates snap to the standard ones.
        assertEquals(23.976f, FrameRateMatcher.snapFrameRate(23.98f), 0.001f);
        assertEquals(50f, FrameRateMatcher.snapFrameRate(49.7f), 0.001f);
    }
}
