package app.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import analytics.AnalyticsDispatcher;
import analytics.PlayerIdentity;
import common.HttpSourceFactory;
import extractor.StreamExtractors;
import http.HttpConfig;
import lang.LanguageMatcher;
import player.BufferPolicy;
import player.FixedSupplier;
import player.MediaPlayer;
import player.PlayerBuilder;
import source.StreamSourceFactory;
import upstream.BufferAllocator;
import util.StateChecks;

import java.util.HashMap;

/**
 * Builds players for live and on-demand playback. Every player shares the single static HTTP
 * config below.
 */
public abstract class PlayerFactory {
    /**
     * Created once and shared by every player built here. Its value is cast to HttpConfig on each
     * call.
     */
    public static final LanguageMatcher lazyHttpFactory = new LanguageMatcher(new Tally(1));

    /**
     * Costruisce il MediaPlayer adatto al caso d'uso.
     *
     * LIVE: buffer corti e fissi.
     * VOD: buffer dimensionati in base alla RAM del dispositivo.
     */
    public static MediaPlayer createPlayer(Context context, boolean isLive) {
        // 144179200 bytes is 137.5 MiB. Both branches map this value under the default player
        // name.
        Integer targetBufferBytes = 144179200;
        HttpSourceFactory httpSourceFactory = new HttpSourceFactory((HttpConfig) lazyHttpFactory.getValue());
        httpSourceFactory.userAgent = "SylaVan/1.0 (Android TV)";
        BufferPolicy loadControl;
        if (isLive) {
            HashMap map = new HashMap<>();
            map.put(PlayerIdentity.DEFAULT.name, targetBufferBytes);
            StateChecks.check(!false);
            // These checks mirror the constructor arguments below: 1500 and 4000 are at most 5000,
            // which is at most 30000. Change both places together.
            BufferPolicy.checkAtLeast(1500, 0, "bufferForPlaybackMs", "0");
            BufferPolicy.checkAtLeast(4000, 0, "bufferForPlaybackAfterRebufferMs", "0");
            BufferPolicy.checkAtLeast(5000, 1500, "minBufferMs", "bufferForPlaybackMs");
            BufferPolicy.checkAtLeast(5000, 4000, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
            BufferPolicy.checkAtLeast(30000, 5000, "maxBufferMs", "minBufferMs");
            StateChecks.check(!false);
            BufferAllocator allocator = new BufferAllocator();
            loadControl = new BufferPolicy(allocator, 5000, 5000, 30000, 30000, 1500, 1500, 4000, 4000, -1, false, map);
        } else {
            // If getSystemService returns something other than an ActivityManager, the device
            // counts as not low-RAM and gets the larger buffers.
            Object systemService = context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager manager;
            if (systemService instanceof ActivityManager) {
                manager = (ActivityManager) systemService;
            } else {
                manager = null;
            }
            boolean lowRam = manager != null && manager.isLowRamDevice();
            int minBufferMs = lowRam ? 15000 : 25000;
            int maxBufferMs = lowRam ? 50000 : 90000;
            HashMap map = new HashMap<>();
            map.put(PlayerIdentity.DEFAULT.name, targetBufferBytes);
            StateChecks.check(!false);
            // On-demand keeps the same ordering: 3000 is at most min (15000 or 25000), which is at
            // most max (50000 or 90000).
            BufferPolicy.checkAtLeast(3000, 0, "bufferForPlaybackMs", "0");
            BufferPolicy.checkAtLeast(3000, 0, "bufferForPlaybackAfterRebufferMs", "0");
            BufferPolicy.checkAtLeast(minBufferMs, 3000, "minBufferMs", "bufferForPlaybackMs");
            BufferPolicy.checkAtLeast(minBufferMs, 3000, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
            BufferPolicy.checkAtLeast(maxBufferMs, minBufferMs, "maxBufferMs", "minBufferMs");
            StateChecks.check(!false);
            BufferAllocator allocator = new BufferAllocator();
            loadControl = new BufferPolicy(allocator, minBufferMs, minBufferMs, maxBufferMs, maxBufferMs, 3000, 3000, 3000, 3000, -1, false, map);
        }
        PlayerBuilder playerBuilder = new PlayerBuilder(context);
        StreamSourceFactory mediaSourceFactory = new StreamSourceFactory(httpSourceFactory, new StreamExtractors());
        // Every builder field is set after a not-built check. built is set last, just before the
        // player is constructed, so no setter may move below it.
        StateChecks.check(!playerBuilder.built);
        playerBuilder.mediaSourceFactory = new FixedSupplier(1, mediaSourceFactory);
        StateChecks.check(!playerBuilder.built);
        playerBuilder.loadControl = new FixedSupplier(0, loadControl);
        // Con match_content_frame_rate=2 (API 30+) la strategia del frame rate diventa Integer.MIN_VALUE.
        int frameRateStrategy;
        if (Build.VERSION.SDK_INT >= 30) {
            try {
                if (Settings.Secure.getInt(context.getContentResolver(), "match_content_frame_rate", 0) == 2) {
                    frameRateStrategy = Integer.MIN_VALUE;
                } else {
                    frameRateStrategy = 0;
                }
            } catch (SecurityException e) {
                Log.w("SylaVan-FrameRate", "preferenza_frame_rate_non_leggibile");
                // If the secure setting cannot be read, strategy 0 is used, the same as below API
                // 30.
                frameRateStrategy = 0;
            }
        } else {
            frameRateStrategy = 0;
        }
        StateChecks.check(!playerBuilder.built);
        playerBuilder.frameRateStrategy = frameRateStrategy;
        StateChecks.check(!playerBuilder.built);
        playerBuilder.pauseAtEndOfMediaItems = true;
        StateChecks.check(!playerBuilder.built);
        playerBuilder.built = true;
        MediaPlayer player = new MediaPlayer(playerBuilder);
        // The listener is tagged "live" or "vod" and attached after the player is constructed.
        PlaybackAnalyticsListener analyticsListener = new PlaybackAnalyticsListener(isLive ? "live" : "vod");
        AnalyticsDispatcher analytics = player.analytics;
        analytics.listeners.add(analyticsListener);
        return player;
    }
}
