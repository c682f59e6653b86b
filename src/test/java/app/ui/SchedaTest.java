/*
 * Opens SchedaActivity against a ProviderStub that serves stubs/data over loopback, with the TMDB
 * address pointed either at the same stub or at an address the test treats as unreachable. It
 * checks the plot, details, people, seasons and episodes the screen shows, and the
 * RiproduzioneActivity intent it starts. accedi() stores the Xtream login and the TMDB addresses
 * before each activity is built, and attendi() pumps the main looper until the background loads
 * have had time to finish. The remaining tests call VodInfoParser, TlsChecks.sameNumbers and
 * TmdbClient directly, with no activity.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.JsonReader;
import android.view.View;

import app.iptv.provider.IptvProviderClient;
import app.tls.TlsChecks;
import it.sylavan.app.RiproduzioneActivity;
import it.sylavan.app.SchedaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.StringReader;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import stubs.ProviderStub;

/** Details (job 9): a film or series from the provider, enriched from TMDB; seasons, episodes, play. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SchedaTest {
    private Application app;

    @Before
    public void pulito() {
        app = RuntimeEnvironment.getApplication();
        TestAppKt.freshApp(app);
    }

    /** Runs the main looper (and waits for the background loads) until [fatto] holds. */
    private static void attendi(BooleanSupplier fatto) {
        // At most 250 rounds of idle plus a 20 ms sleep, about five seconds of real time, stopping
        // early once fatto holds; a timeout does not fail the test by itself, the caller's asserts
        // do.
        for (int i = 0; i < 250 && !fatto.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // An interrupt ends the wait at once instead of running on.
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        }
        // One more idle and sleep after the condition holds, so work posted just after it also
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
        try { Thread.sleep(20); } catch (InterruptedException e) { }
    }

    /**
     * Stores one Xtream login for demo/demo123 at the stub's base URL and sets tmdb_indirizzo to
     * the given address.
     */
    private void accedi(ProviderStub stub, String tmdb) {
        SettingsStore store = SettingsStore.getInstance(app);
        store.saveLogins(Collections.singletonList(
                new ServerLogin("Prova", stub.baseUrl(), "demo", "demo123", "xtream", "")));
        // Images from the stand-in too, so nothing leaves this machine.
        store.prefs.edit().putString("tmdb_indirizzo", tmdb)
                .putString("tmdb_immagini", stub.baseUrl() + "/img/").commit();
    }

    @Test
    public void unaSerieMostraStagioniEdEpisodiConITitoliTmdbECambiaStagioneERiproduce() throws Exception {
        // start(0) starts the stub; the finally block stops it even when an assert fails.
        ProviderStub stub = new ProviderStub(Paths.get("stubs/data")).start(0);
        try {
            accedi(stub, stub.baseUrl() + "/3/");
            Intent intent = new Intent(app, SchedaActivity.class)
                    .putExtra("tipo", "s").putExtra("id", 601).putExtra("nome", "La casa sul lago");
            SchedaActivity scheda = Robolectric.buildActivity(SchedaActivity.class, intent).setup().get();
            // Season 1 and the TMDB plot arrive separately, so the wait holds until both are in.
            attendi(() -> scheda.getLoadedSeasons().containsKey(1) && scheda.getPlot().startsWith("Dopo dieci anni"));

            // Provider: two seasons of two episodes; the TMDB id comes with the series info.
            assertEquals(4, scheda.getEpisodes().size());
            assertEquals(9101, scheda.getTmdbId());
            assertEquals(1, scheda.getSelectedSeason());
            assertEquals(2, scheda.getEpisodesList().getAdapter().getItemCount());
            // TMDB: the series plot and the season's episode titles, keyed by episode number.
            assertTrue(scheda.getPlot().startsWith("Dopo dieci anni"));
            // loadedSeasons is keyed by season, and each season's map by episode number.
            assertEquals("Ritorno a casa", scheda.getLoadedSeasons().get(1).get(1).getTitle());
            assertEquals("La lettera nascosta", scheda.getLoadedSeasons().get(1).get(2).getTitle());

            // Selecting season 2 starts its load; once it finishes, the requested set is expected
            // to be empty again.
            scheda.selectSeason(2);
            attendi(() -> scheda.getLoadedSeasons().containsKey(2));
            assertEquals(2, scheda.getSelectedSeason());
            assertEquals("Notte di tempesta", scheda.getLoadedSeasons().get(2).get(1).getTitle());
            // An episode without a still (null in TMDB) gets no thumbnail address.
            assertEquals("", scheda.getLoadedSeasons().get(2).get(2).getImage());
            assertTrue(scheda.getRequestedSeasons().isEmpty());

            // Index 2 is the first episode of season 2, because episodes are sorted by season and
            // then by number.
            Episode episodio = scheda.getEpisodes().get(2);
            assertEquals(2, episodio.getSeason());
            scheda.playEpisode(episodio);
            Intent avvio = shadowOf(scheda).getNextStartedActivity();
            assertNotNull(avvio);
            assertEquals(RiproduzioneActivity.class.getName(), avvio.getComponent().getClassName());
            // The URL is built as base/series/user/password/id.extension, here ending in 6021.mp4.
            assertEquals(stub.baseUrl() + "/series/demo/demo123/6021.mp4", avvio.getStringExtra("url"));
            assertFalse(avvio.getBooleanExtra("diretta", true));
            assertEquals(6021, avvio.getIntExtra("id", 0));
        } finally {
            stub.stop();
        }
    }

    @Test
    public void unFilmSenzaTmdbTieneIDatiDelProviderERiprende() throws Exception {
        ProviderStub stub = new ProviderStub(Paths.get("stubs/data")).start(0);
        try {
            // TMDB unreachable: the provider's details must stay.
            accedi(stub, "http://127.0.0.1:9/3/");
            // 600 s of 5400 are saved for film 501 before the screen opens.
            TvDatabase.getInstance(app).saveProgress("f", 501, "Corsa contro il tempo", 600L, 5400L, 0, 0, 0);
            Intent intent = new Intent(app, SchedaActivity.class).putExtra("tipo", "f").putExtra("id", 501)
                    .putExtra("nome", "Corsa contro il tempo").putExtra("estensione", "mp4");
            SchedaActivity scheda = Robolectric.buildActivity(SchedaActivity.class, intent).setup().get();
            attendi(() -> scheda.getPlot().startsWith("Un corriere deve"));
            // Let the (failing) TMDB lookup finish.
            for (int i = 0; i < 50; i++) attendi(() -> true);

            assertTrue(scheda.getPlot().startsWith("Un corriere deve"));
            assertTrue(scheda.getDetailsView().getText().toString().contains("2021"));
            assertTrue(scheda.getPeopleView().getText().toString().contains("Marco Rossi"));
            // 600 s saved: resume is offered, and "from the start" too.
            assertEquals(scheda.getString(it.sylavan.app.R.string.hero_riprendi, "10 min"), scheda.getWatchButton().getText().toString());
            assertEquals(View.VISIBLE, scheda.getFromStartButton().getVisibility());

            scheda.getWatchButton().performClick();
            Intent avvio = shadowOf(scheda).getNextStartedActivity();
            assertNotNull(avvio);
            assertEquals(RiproduzioneActivity.class.getName(), avvio.getComponent().getClassName());
            // The film URL is built from the login and the estensione extra:
            // movie/demo/demo123/501.mp4.
            assertEquals(stub.baseUrl() + "/movie/demo/demo123/501.mp4", avvio.getStringExtra("url"));
            assertEquals("f", avvio.getStringExtra("tipo"));
            assertEquals(501, avvio.getIntExtra("id", 0));
        } finally {
            stub.stop();
        }
    }

    @Test
    public void unFilmDiUnaPlaylistMostraAnnoEGenereSenzaIlTestoDiCaricamento() throws Exception {
        ProviderStub stub = new ProviderStub(Paths.get("stubs/data")).start(0);
        try {
            accedi(stub, stub.baseUrl() + "/3/");
            // Replaces the Xtream login with a playlist that carries its credentials in the query;
            // the TMDB addresses set by accedi stay in place, and the intent passes stream_url
            // directly.
            SettingsStore.getInstance(app).saveLogins(Collections.singletonList(new ServerLogin("Lista",
                    stub.baseUrl() + "/get.php?username=demo&password=demo123", "", "", "playlist", "")));
            Intent intent = new Intent(app, SchedaActivity.class).putExtra("tipo", "f").putExtra("id", 501)
                    .putExtra("nome", "Corsa contro il tempo").putExtra("stream_url", stub.baseUrl() + "/movie/demo/demo123/501.mp4");
            SchedaActivity scheda = Robolectric.buildActivity(SchedaActivity.class, intent).setup().get();
            attendi(() -> scheda.getPlot().startsWith("Un corriere in bicicletta"));

            // Exact equality checks that the line holds only the year and the comma-joined genres,
            // separated by a spaced middle dot.
            assertEquals("2021  ·  Azione, Thriller", scheda.getDetailsView().getText().toString());
        } finally {
            stub.stop();
        }
    }

    @Test
    public void gliEpisodiSonoOrdinatiPerStagioneEPoiPerNumero() {
        // Season keys come in the order "2", "1"; one episode_num is a string and the others are
        // numbers, and only episode 11 has a container_extension; tmdb_id is "0" while tmdb is
        // "77".
        String json = "{\"info\":{\"plot\":\"P\",\"tmdb_id\":\"0\",\"tmdb\":\"77\"},\"episodes\":{"
                + "\"2\":[{\"id\":22,\"episode_num\":2},{\"id\":21,\"episode_num\":1}],"
                + "\"1\":[{\"id\":12,\"episode_num\":\"2\"},{\"id\":11,\"episode_num\":1,\"container_extension\":\"mkv\"}]}}";
        // The parser is built with a client and 1 and invoked directly on the JSON, and the result
        // is cast to SeriesDetails.
        SeriesDetails serie = (SeriesDetails) new VodInfoParser(new IptvProviderClient("h", "u", "p"), 1)
                .invoke(new JsonReader(new StringReader(json)));
        // The series takes 77 from "tmdb", not the "0" given in "tmdb_id".
        assertEquals(77, serie.getTmdbId());
        int[] attesi = {11, 12, 21, 22};
        // Episodes come out sorted by season and then by number, 11, 12, 21, 22, whatever order
        // the JSON gives.
        for (int i = 0; i < attesi.length; i++) assertEquals(attesi[i], serie.getEpisodes().get(i).getId());
        assertEquals("mkv", serie.getEpisodes().get(0).getExtension());
        // An episode with no container_extension gets mp4.
        assertEquals("mp4", serie.getEpisodes().get(1).getExtension());
    }

    @Test
    public void iMetadatiTmdbValgonoSoloSeCopronoGliEpisodiDelProvider() {
        // True when every provider episode number is among the TMDB numbers; 11 and 12 are missing
        // from {1, 2}, and nothing matches an empty set.
        assertTrue(TlsChecks.sameNumbers(Arrays.asList(1, 2), new HashSet<>(Arrays.asList(1, 2, 3))));
        assertFalse(TlsChecks.sameNumbers(Arrays.asList(11, 12), new HashSet<>(Arrays.asList(1, 2))));
        assertFalse(TlsChecks.sameNumbers(Arrays.asList(1), Collections.<Integer>emptySet()));
    }

    @Test
    public void gliIndirizziTmdbSiPossonoImpostare() {
        SettingsStore store = SettingsStore.getInstance(app);
        // With no addresses in prefs, the defaults are the public TMDB API and image hosts.
        assertEquals("https://api.themoviedb.org/3/search/movie?query=Dune",
                TmdbClient.INSTANCE.buildTmdbRequest("search/movie", Collections.singletonMap("query", "Dune")).url().toString());
        assertEquals("https://image.tmdb.org/t/p/w300/a.jpg", TmdbClient.INSTANCE.imageUrl("w300", "/a.jpg"));
        store.prefs.edit().putString("tmdb_indirizzo", "http://127.0.0.1:8080/3")
                .putString("tmdb_immagini", "http://127.0.0.1:8080/img/").commit();
        // The base is set without a trailing slash, yet the result still reads /3/tv/..., so a
        // slash is put between base and path.
        assertEquals("http://127.0.0.1:8080/3/tv/5/season/1?language=it",
                TmdbClient.INSTANCE.buildTmdbRequest("tv/5/season/1", Collections.singletonMap("language", "it")).url().toString());
        // The image base ends in a slash and is joined with the size and the path: /img/ + w500 +
        // /b.jpg.
        assertEquals("http://127.0.0.1:8080/img/w500/b.jpg", TmdbClient.INSTANCE.imageUrl("w500", "/b.jpg"));
    }
}
