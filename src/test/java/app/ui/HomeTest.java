/*
 * Covers Home's start-up paths under Robolectric: the first-launch guide, and the empty states for
 * no account, a required VPN and a language filter that excludes everything. It also covers
 * reopening the last channel on launch, the hero and rows once a catalogue exists, and the app
 * update check and download. Each test resets the app and Home's companion state first, then
 * writes preferences and database rows directly before building the activity. Because Home loads
 * in the background, assertions wait through attendi, which pumps the main looper until a
 * condition holds or about five seconds pass. Network cases run against a local provider server or
 * a JDK HttpServer on loopback, stopped in finally blocks.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import it.sylavan.app.BenvenutoActivity;
import it.sylavan.app.CredenzialiActivity;
import it.sylavan.app.ElencoActivity;
import it.sylavan.app.HomeActivity;
import it.sylavan.app.ImpostazioniActivity;
import it.sylavan.app.R;
import it.sylavan.app.RiproduzioneActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubs.ProviderStub;

/** Start, welcome guide, Home and its empty state, app update (jobs 1, 2, 5, 18). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeTest {
    private Application app;

    @Before
    public void pulito() {
        // Cached content lives in the companion and would otherwise carry over from a previous
        // test.
        HomeActivity.Companion.setCachedContent(null);
        // The update check is tested on its own; the other tests do not reach the network.
        HomeActivity.Companion.setUpdateCheckStarted(true);
        app = RuntimeEnvironment.getApplication();
        TestAppKt.freshApp(app);
    }

    /** Runs the main looper (and waits for the background loads) until [fatto] holds. */
    private static void attendi(BooleanSupplier fatto) {
        // At most 250 rounds of 20 ms, checking the condition before each round. A timeout does
        // not fail here; the caller's asserts report it.
        for (int i = 0; i < 250 && !fatto.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String classe(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void alPrimoAvvioSiApreLaGuida() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With a fresh app, guida_fatta is unset, so once Home has started it is expected to open
        // the guide.
        attendi(() -> home.isStarted());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(BenvenutoActivity.class.getName(), classe(next));
    }

    @Test
    public void laGuidaSalvaLeScelteEPortaAlleCredenziali() {
        BenvenutoActivity guida = Robolectric.buildActivity(BenvenutoActivity.class).setup().get();
        // The three choices are clicked before continuing. The defaults passed to getBoolean below
        // are the opposite of the expected values, so a key that was never written fails the
        // assertion.
        guida.findViewById(R.id.vpn_si).performClick();
        guida.findViewById(R.id.solo_lingua_no).performClick();
        guida.findViewById(R.id.doppioni_tutti).performClick();
        guida.findViewById(R.id.benvenuto_continua).performClick();

        SharedPreferences prefs = SettingsStore.getInstance(app).prefs;
        assertTrue(prefs.getBoolean("vpn_obbligatoria", false));
        assertFalse(prefs.getBoolean("solo_italiano", true));
        assertFalse(prefs.getBoolean("unisci_doppioni", true));

        ShadowActivity.IntentForResult next = shadowOf(guida).getNextStartedActivityForResult();
        assertNotNull(next);
        assertEquals(CredenzialiActivity.class.getName(), classe(next.intent));
        assertTrue(next.intent.getBooleanExtra("in_guida", false));
        // The guide must open the account screen for a result, with request code 71 and the
        // in_guida flag set. A RESULT_OK for that request then marks the guide done and finishes
        // it.
        assertEquals(71, next.requestCode);

        // The account screen saved an account: the guide is done.
        shadowOf(guida).receiveResult(next.intent, Activity.RESULT_OK, null);
        assertTrue(prefs.getBoolean("guida_fatta", false));
        assertTrue(guida.isFinishing());
    }

    @Test
    public void senzaAccountLaHomeMostraLoStatoVuotoEApreLeCredenziali() {
        SettingsStore.getInstance(app).prefs.edit().putBoolean("guida_fatta", true).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        attendi(() -> home.getMessageView().getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.primo_avvio), home.getMessageView().getText().toString());
        assertEquals(View.VISIBLE, home.getMessageAction().getVisibility());
        assertEquals(app.getString(R.string.home_configura), home.getMessageAction().getText().toString());
        // Home starts nothing on its own here; the account screen opens only when the action is
        // pressed.
        assertNull(shadowOf(home).getNextStartedActivity());

        home.getMessageAction().performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(CredenzialiActivity.class.getName(), classe(next));
    }

    @Test
    public void conVpnRichiestaESpentaLoStatoVuotoChiedeLaVpn() {
        SettingsStore store = SettingsStore.getInstance(app);
        store.saveLogins(Collections.singletonList(
                new ServerLogin("Prova", "http://127.0.0.1:9", "", "", "playlist", "")));
        // An account exists but the VPN is required, so the empty state asks for the VPN instead
        // of showing content.
        store.prefs.edit().putBoolean("guida_fatta", true).putBoolean("vpn_obbligatoria", true).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        attendi(() -> home.getMessageView().getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.vpn_prima_di_scaricare), home.getMessageView().getText().toString());
        assertEquals(app.getString(R.string.home_apri_vpn), home.getMessageAction().getText().toString());
    }

    @Test
    public void seIlFiltroDellaLinguaEscludeTuttoLoStatoVuotoApreLeImpostazioni() throws Exception {
        // The sync runs against this server, which is stopped before Home opens, so Home only
        // reads what the sync stored.
        ProviderStub stub = StubAccountKt.startStubAccount(app, "demo123");
        // Only my language, in a language that marks none of the provider's categories; the unmarked one is hidden.
        SettingsStore.getInstance(app).prefs.edit().putBoolean("guida_fatta", true)
                .putBoolean("solo_italiano", true).putString("lingua_contenuti", "de").commit();
        TvDatabase.getInstance(app).setHidden("d", "4", true);
        try {
            // The sync must report the language-filter warning. Home then shows the all-excluded
            // message, and its action opens settings.
            assertTrue(new CatalogSyncer(app).runSync().getWarnings().contains("filtro lingua"));
        } finally {
            stub.stop();
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        attendi(() -> home.getMessageView().getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.avviso_filtro_tutto_escluso), home.getMessageView().getText().toString());
        home.getMessageAction().performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ImpostazioniActivity.class.getName(), classe(next));
    }

    /** A channel watched in the player, then the app started again by the launcher intent: Home and what it opens. */
    private HomeActivity avvioDopoUnCanale(boolean riprendi, boolean riga11) {
        SettingsStore store = SettingsStore.getInstance(app);
        store.saveLogins(Collections.singletonList(
                new ServerLogin("Prova", "http://127.0.0.1:9", "", "", "playlist", "")));
        store.prefs.edit().putBoolean("guida_fatta", true).putBoolean("vpn_obbligatoria", false)
                .putBoolean("riprendi_ultimo", riprendi).commit();
        // INSERT OR REPLACE lets the helper run twice in one test, as the test two methods below
        // does.
        TvDatabase.getInstance(app).getWritableDatabase().execSQL("INSERT OR REPLACE INTO canale(id,nome,categoria,chiave,stream_url)"
                + " VALUES(7,'Rai 1','c1','RAI1','http://127.0.0.1:9/live/7.ts')");
        // The player is created for live channel 7, then paused and stopped. The later launch is
        // expected to reopen that channel only when riprendi_ultimo is true.
        Robolectric.buildActivity(RiproduzioneActivity.class, new Intent(app, RiproduzioneActivity.class)
                .putExtra("diretta", true).putExtra("canale", 7)).setup().pause().stop();
        // When riga11 is true, SettingsAction with 11 runs on a settings screen first; the test
        // that passes true expects Home then to open no player.
        if (riga11) new SettingsAction(Robolectric.buildActivity(ImpostazioniActivity.class).setup().get(), 11).invoke();
        // Home is built from the launcher intent, as a start from the launcher would be.
        return apriHome(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Home created from this intent, with the time its deferred start-up takes to open a channel. */
    private HomeActivity apriHome(Intent intent) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        attendi(home::isStarted);
        // the channel is looked up off the main thread before the player opens
        for (int i = 0; i < 25 && shadowOf(home).peekNextStartedActivity() == null; i++) {
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return home;
    }

    @Test
    public void unAvvioRiapreLUltimoCanaleSopraLaHome() {
        HomeActivity home = avvioDopoUnCanale(true, false);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(RiproduzioneActivity.class.getName(), classe(next));
        assertEquals(7, next.getIntExtra("canale", 0));
        // The player opens on top, and Home keeps running beneath it.
        assertFalse(home.isFinishing());
        // Home chosen in a list's side rail opens no player.
        ElencoActivity elenco = Robolectric.buildActivity(ElencoActivity.class,
                new Intent(app, ElencoActivity.class).putExtra("livello", "cat_diretta")).setup().get();
        elenco.findViewById(R.id.lat_home).performClick();
        // The second Home is built from the intent the list's rail started, and it must open no
        // player.
        assertNull(shadowOf(apriHome(shadowOf(elenco).getNextStartedActivity())).getNextStartedActivity());
    }

    @Test
    public void senzaRiprendiODopoLaHomeComeSchermataInizialeSiRestaSullaHome() {
        assertNull(shadowOf(avvioDopoUnCanale(false, false)).getNextStartedActivity());
        assertNull(shadowOf(avvioDopoUnCanale(true, true)).getNextStartedActivity());
    }

    @Test
    public void conIlCatalogoLaHomeMostraHeroERigheEIlPreferitoEntraNeiPreferiti() {
        SettingsStore store = SettingsStore.getInstance(app);
        store.saveLogins(Collections.singletonList(
                new ServerLogin("Prova", "http://127.0.0.1:9", "", "", "playlist", "")));
        store.prefs.edit().putBoolean("guida_fatta", true).putBoolean("vpn_obbligatoria", false).commit();
        TvDatabase tv = TvDatabase.getInstance(app);
        SQLiteDatabase db = tv.getWritableDatabase();
        db.execSQL("INSERT INTO gruppo(tipo,id,nome,ordine) VALUES('f','g1','Azione',0)");
        for (int i = 1; i <= 3; i++) {
            db.execSQL("INSERT INTO titolo(tipo,id,nome,copertina,categoria,estensione,voto,stream_url,voto_num)"
                    + " VALUES('f',?,?,?,'g1','mp4','7.5',?,7.5)",
                    new Object[]{i, "Film " + i, "http://127.0.0.1:9/c/" + i + ".jpg", "http://127.0.0.1:9/movie/" + i + ".mp4"});
        }
        // Candidates are rebuilt after the three titles are inserted; Home is then expected to
        // feature all three.
        TvDatabase.Companion.rebuildCandidates(tv);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits until the rows adapter exists and holds at least two rows.
        attendi(() -> home.getRowsAdapter() != null && home.getRowsAdapter().getRows().size() >= 2);
        assertNotNull(home.getRowsAdapter());
        assertEquals(3, home.getFeatured().size());
        assertEquals(View.GONE, home.getMessageView().getVisibility());
        assertEquals(home.getFeatured().get(0).getName(), home.getHeroTitle().getText().toString());

        // Previous / next buttons and the 8 s auto-advance (not while a hero button has focus).
        home.getHeroNext().performClick();
        // Next moves the hero from 0 to 1. Focus then goes to the rail's Home entry, away from the
        // hero buttons, so running the auto-advance task by hand moves the hero to 2. Previous
        // brings it back to 1.
        assertEquals(1, home.getHeroIndex());
        home.findViewById(R.id.lat_home).requestFocus();
        home.getAutoAdvanceTask().run();
        assertEquals(2, home.getHeroIndex());
        home.getHeroPrevious().performClick();
        assertEquals(1, home.getHeroIndex());

        // The favourite toggled in the hero is saved and shows up in the favourites row.
        HomeElement scelto = home.getFeatured().get(home.getHeroIndex());
        home.getHeroFavorite().performClick();
        // The favourite must show both in the database and in Home's key set. The favourites row
        // then has to appear with the chosen element first.
        assertTrue(tv.isFavorite(scelto.getElementId(), scelto.getType()));
        assertTrue(home.getFavoriteKeys().contains(scelto.getKey()));
        String preferiti = app.getString(R.string.riga_preferiti);
        attendi(() -> {
            for (HomeRiga riga : home.getRowsAdapter().getRows()) if (riga.getTitolo().equals(preferiti)) return true;
            return false;
        });
        HomeRiga rigaPreferiti = null;
        // If more than one row carried the favourites title, the last one would be kept.
        for (HomeRiga riga : home.getRowsAdapter().getRows()) if (riga.getTitolo().equals(preferiti)) rigaPreferiti = riga;
        assertNotNull(rigaPreferiti);
        assertEquals(scelto.getKey(), rigaPreferiti.getElementi().get(0).getKey());
    }

    @Test
    public void laggiornamentoNuovoVieneProposto() throws Exception {
        ProviderStub stub = new ProviderStub(Paths.get("stubs/data")).start(0);
        try {
            SettingsStore.getInstance(app).prefs.edit().putBoolean("guida_fatta", true)
                    .putString("aggiornamenti_indirizzo", stub.baseUrl() + "/releases/latest.json").commit();
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // HomeTask with 0 runs the update check directly against the server's latest.json, and
            // a dialog must be showing after one idle.
            new HomeTask(home, 0).invoke();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertNotNull(dialog);
            assertTrue(dialog.isShowing());
        } finally {
            stub.stop();
        }
    }

    @Test
    public void senzaVersioneNuovaNonSiProponeNulla() throws Exception {
        // Port 0 lets the system choose a free loopback port, which is read back from the server
        // when building the address below.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // The served versionCode is 1, which the test expects not to count as newer, so no
            // dialog may appear.
            byte[] body = "{\"versionCode\":1,\"versionName\":\"1.0\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            SettingsStore.getInstance(app).prefs.edit().putBoolean("guida_fatta", true)
                    .putString("aggiornamenti_indirizzo", "http://127.0.0.1:" + server.getAddress().getPort() + "/releases/latest.json").commit();
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            new HomeTask(home, 0).invoke();
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric resets its state between tests, so a null latest dialog means nothing
            // was shown in this one.
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void ilDownloadVerificaLaFirmaPrimaDellInstallazione() throws Exception {
        ProviderStub stub = new ProviderStub(Paths.get("stubs/data")).start(0);
        try {
            SettingsStore.getInstance(app).prefs.edit().putBoolean("guida_fatta", true).commit();
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            String apkUrl = stub.baseUrl() + "/releases/sylavan-1.1.apk";

            // A wrong checksum is refused with the code's message; nothing is installed.
            new BackgroundTask(apkUrl, "0000000000000000000000000000000000000000000000000000000000000000", home, 0).invoke();
            shadowOf(Looper.getMainLooper()).idle();
            // The refusal shows only a toast with this text, and no installer activity is started.
            assertEquals("Aggiornamento non riuscito. Riprova più tardi.", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(home).getNextStartedActivity());

            // The right one reaches the installer.
            byte[] apk = Files.readAllBytes(Paths.get("stubs/data/sylavan-1.1.apk"));
            StringBuilder sha = new StringBuilder();
            // The expected checksum is the lowercase hex SHA-256 of the local file
            // stubs/data/sylavan-1.1.apk, with two hex digits per byte.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(apk)) sha.append(String.format("%02x", b));
            new BackgroundTask(apkUrl, sha.toString(), home, 0).invoke();
            shadowOf(Looper.getMainLooper()).idle();
            Intent install = shadowOf(home).getNextStartedActivity();
            assertNotNull(install);
            // A matching checksum leads to an ACTION_VIEW intent with the package-archive MIME
            // type, which is how an APK is handed to the system installer.
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            stub.stop();
        }
    }
}
