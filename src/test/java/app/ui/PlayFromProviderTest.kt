/*
 * Robolectric tests that play channels, a film and a catch-up programme through
 * RiproduzioneActivity and OraInTvActivity, using catalogue data synced by CatalogSyncer from a
 * ProviderStub account. start() gives each test a fresh app, a new stub account and a sync that
 * must succeed, and stop() shuts the stub down. play() builds a RiproduzioneActivity and polls
 * until played() sees progress, while this class's own waitFor idles the main looper until a
 * condition holds. Expected URLs are built from stub.baseUrl().
 */
package app.ui

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.media3.common.Player
import androidx.lifecycle.lifecycleScope
import it.sylavan.app.OraInTvActivity
import it.sylavan.app.R
import it.sylavan.app.RiproduzioneActivity
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import stubs.ProviderStub

/** After a sync from the provider stand-in, a channel, a film and a catch-up play from its stream addresses (issues 9, 10, 21). */
@RunWith(RobolectricTestRunner::class)
class PlayFromProviderTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set in start before every test, then used by the tests and by stop.
     */
    private lateinit var stub: ProviderStub

    @Before
    fun start() {
        freshApp(app)
        stub = startStubAccount(app)
        // A failed sync stops every test here, before any playback is tried.
        assertTrue(CatalogSyncer(app).runSync().success)
    }

    @After
    fun stop() = stub.stop()

    private fun play(intent: Intent): RiproduzioneActivity {
        val activity = Robolectric.buildActivity(RiproduzioneActivity::class.java, intent).setup().get()
        // Up to 750 rounds, each advancing looper time by 20 ms and sleeping 20 ms of real time,
        // at least 15 s in all, so the player's own threads can load data. The loop ends early
        // once played() is true.
        for (i in 0 until 750) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            if (activity.player?.let { played(it) } == true) break
            Thread.sleep(20)
        }
        return activity
    }

    /** Ready or ended, or media data already loaded from the stand-in while the device's decoder lags. */
    private fun played(player: Player) = player.playerError == null && (player.playbackState == Player.STATE_READY
        || player.playbackState == Player.STATE_ENDED || player.bufferedPosition > 0)

    @Test
    fun aLiveChannelPlaysFromTheProvidersAddress() {
        val activity = play(Intent(app, RiproduzioneActivity::class.java)
            .putExtra("diretta", true).putExtra("canale", 101).putExtra("lista", intArrayOf(101, 102)))
        // The live address is the base URL, then /live, then the account's user and password path,
        // then the channel id with .ts.
        assertEquals("${stub.baseUrl()}/live/demo/demo123/101.ts", activity.currentUrl)
        assertTrue("state ${activity.player!!.playbackState}, error ${activity.player!!.playerError}", played(activity.player!!))
    }

    @Test
    fun aFilmPlaysFromTheProvidersAddress() {
        // Reads the stored stream_url of film 503. use closes the cursor.
        val url = TvDatabase.getInstance(app).readableDatabase
            .rawQuery("SELECT stream_url FROM titolo WHERE tipo = 'f' AND id = 503", null).use { it.moveToFirst(); it.getString(0) }
        assertEquals("${stub.baseUrl()}/movie/demo/demo123/503.mp4", url)
        val activity = play(Intent(app, RiproduzioneActivity::class.java)
            .putExtra("diretta", false).putExtra("url", url).putExtra("nome", "Vacanze in montagna").putExtra("tipo", "f").putExtra("id", 503))
        assertTrue("state ${activity.player!!.playbackState}, error ${activity.player!!.playerError}", played(activity.player!!))
    }

    /**
     * This member takes precedence over any package-level waitFor inside this class. It allows up
     * to 500 rounds of idle and a 20 ms sleep, then returns without failing, so a timeout shows up
     * in the asserts that follow.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun aPastProgrammeOfTheScheduleStartsItsCatchUp() {
        val activity = nowOnTv()
        val rai1 = activity.programmi.first { it.idCanale == 101 }
        activity.lifecycleScope.launch { loadChannels(activity, ChannelProgram(activity, rai1)) }
        waitFor { activity.elencoPalinsesto.adapter != null }
        val now = System.currentTimeMillis()
        fun pastIndex() = (activity.elencoPalinsesto.adapter as MultiTypeAdapter).items.indexOfFirst { (it as EpgProgram).endTime <= now }
        if (pastIndex() < 0) {
            // shortly after midnight the stand-in's past programmes are on the day before
            activity.tastoGiornoPrima.performClick()
            waitFor { pastIndex() >= 0 }
        }
        val adapter = activity.elencoPalinsesto.adapter as MultiTypeAdapter
        val past = pastIndex()
        // The holder is created and bound by hand, so the past programme can be clicked even if it
        // is not laid out on screen.
        val holder = adapter.onCreateViewHolder(activity.elencoPalinsesto, adapter.getItemViewType(past))
        adapter.onBindViewHolder(holder, past)
        holder.itemView.performClick()
        waitFor { activity.player?.currentMediaItem != null }
        val uri = activity.player!!.currentMediaItem!!.localConfiguration!!.uri.toString()
        // A catch-up URI starts with the base URL, /timeshift and the account path, and ends with
        // the channel id and .ts.
        assertTrue(uri, uri.startsWith("${stub.baseUrl()}/timeshift/demo/demo123/") && uri.endsWith("/101.ts"))
    }

    private fun live(id: Int) = "${stub.baseUrl()}/live/demo/demo123/$id.ts"

    private fun uri(player: Player) = player.currentMediaItem!!.localConfiguration!!.uri.toString()

    private fun nowOnTv() = Robolectric.buildActivity(OraInTvActivity::class.java, Intent(app, OraInTvActivity::class.java)
        .putExtra("categoria", "1").putExtra("nome", "IT: Generalisti")).setup().get().also { tv -> waitFor { tv.programmi.isNotEmpty() } }

    /**
     * Channel 101 has a copy, 104, so it gets two sources. The MENU key opens the options, and
     * each opz_fonte action moves to the other source: 104, then 101. In RiproduzioneActivity, the
     * source button's dialog lists the same two choices, and picking index 1 or 0 plays 104 or
     * 101. After the stub stops, channel 102, which has no copy, must show flusso_non_risponde.
     */
    @Test
    fun everySourceOfAChannelWithACopyPlaysAndAFailingChannelWithoutOneShowsTheError() {
        val tv = nowOnTv()
        tv.riproduci(101)
        assertEquals(listOf(live(101), live(104)), tv.sorgenti.map { it.url })
        tv.onKeyDown(KeyEvent.KEYCODE_MENU, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU))
        for (next in listOf(104, 101)) {
            @Suppress("UNCHECKED_CAST")
            (tv.opzioni.options as List<MenuEntry2>).first { it.title == app.getString(R.string.opz_fonte) }.action.invoke()
            assertEquals(live(next), uri(tv.player!!))
        }
        tv.fermaLettore()

        val activity = play(Intent(app, RiproduzioneActivity::class.java).putExtra("diretta", true).putExtra("canale", 101))
        // The dialog of choices shows one row per source, so a channel with one copy gives two
        // rows.
        PlayerControlsListener(activity, 3).onClick(activity.sourceButton)
        assertEquals(2, ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.elenco_scelte).childCount)
        for ((index, id) in listOf(1 to 104, 0 to 101)) {
            PlayerControlsListener(activity, 3).onClick(activity.sourceButton)
            ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.elenco_scelte).getChildAt(index).performClick()
            assertEquals(live(id), uri(activity.player!!))
        }

        stub.stop()
        val failing = play(Intent(app, RiproduzioneActivity::class.java).putExtra("diretta", true).putExtra("canale", 102))
        // Up to 250 rounds of 100 ms looper time with a 20 ms sleep, ending once the info panel's
        // host view is visible.
        for (i in 0 until 250) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            if ((failing.infoPanel.host as View).visibility == View.VISIBLE) break
            Thread.sleep(20)
        }
        assertEquals(app.getString(R.string.flusso_non_risponde), (failing.infoPanel.password as android.widget.TextView).text.toString())
    }

    @Test
    fun progressIsSaved15SecondsAfterADragOfTheSeekBar() {
        val activity = play(Intent(app, RiproduzioneActivity::class.java)
            .putExtra("diretta", false).putExtra("url", "${stub.baseUrl()}/movie/demo/demo123/503.mp4")
            .putExtra("nome", "Vacanze in montagna").putExtra("tipo", "f").putExtra("id", 503))
        val bar = activity.timelineBar
        // The listener is taken from the shadow SeekBar and called with fromUser true, which plays
        // out a drag.
        val listener = shadowOf(bar).onSeekBarChangeListener
        listener.onStartTrackingTouch(bar)
        listener.onProgressChanged(bar, 900, true)
        listener.onStopTrackingTouch(bar)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(15))
        // 900 of 1000 of the 30 s film: 27 s or later, saved by the periodic saver, not by leaving
        assertTrue(TvDatabase.getInstance(app).getProgress(503, "f").first >= 27)
    }

    /**
     * A VPN network with id 77 is added as connected with VPN transport, and vpn_obbligatoria is
     * turned on, so channel 101 plays. When the network is removed and onLost is delivered, the
     * player is released to null. After the VPN returns, the vpn_riprova button in the notice
     * panel plays 101 again.
     */
    @Test
    fun retryOnTheVpnNoticePlaysTheChannelOnceTheVpnIsBack() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val vpn = ShadowNetwork.newInstance(77)
        fun vpnUp() {
            shadowOf(cm).addNetwork(vpn, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED))
            shadowOf(cm).setNetworkCapabilities(vpn, ShadowNetworkCapabilities.newInstance()
                .also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_VPN) })
        }
        vpnUp()
        SettingsStore.getInstance(app).prefs.edit().putBoolean("vpn_obbligatoria", true).commit()
        val tv = nowOnTv()
        tv.riproduci(101)
        assertEquals(live(101), uri(tv.player!!))

        shadowOf(cm).removeNetwork(vpn)
        // Each registered callback receives onLost for the VPN, so the activity sees the loss.
        shadowOf(cm).networkCallbacks.forEach { it.onLost(vpn) }
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(tv.player)
        vpnUp()
        @Suppress("UNCHECKED_CAST")
        (tv.pannello.client as List<Button>).first { it.text == app.getString(R.string.vpn_riprova) }.performClick()
        assertEquals(live(101), uri(tv.player!!))
        tv.fermaLettore()
    }
}
