/*
 * Builds an ExoPlayer for live or on-demand playback. All players share one lazily created HTTP
 * data source factory that follows cross-protocol redirects, and each create call sets its user
 * agent again before use. The load control differs between the two cases, and the frame-rate
 * strategy follows a system setting where it can be read. Every player pauses at the end of each
 * media item and reports to a PlaybackAnalyticsListener tagged "live" or "vod".
 */
package app.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.media3.common.C;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.upstream.DefaultAllocator;
import androidx.media3.extractor.DefaultExtractorsFactory;

public abstract class PlayerFactory {
    /**
     * Created once and shared by every player built here. Its value is cast to
     * DefaultHttpDataSource.Factory on each call.
     */
    public static final kotlin.Lazy lazyHttpFactory = kotlin.LazyKt.lazy(() -> new DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true));

    /**
     * Costruisce l'ExoPlayer adatto al caso d'uso.
     *
     * LIVE: buffer corti e fissi.
     * VOD: buffer dimensionati in base alla RAM del dispositivo.
     */
    public static ExoPlayer create(Context context, boolean isLive) {
        // 144179200 bytes is 137.5 MiB, the target buffer of both branches.
        Integer targetBufferBytes = 144179200;
        // getValue builds the factory on first use and returns the same instance afterwards.
        DefaultHttpDataSource.Factory httpSourceFactory = (DefaultHttpDataSource.Factory) lazyHttpFactory.getValue();
        httpSourceFactory.setUserAgent("SylaVan/1.0 (Android TV)");
        DefaultLoadControl loadControl;
        if (isLive) {
            // Live: keep 5 to 30 s buffered, start playback after 1.5 s, and resume after a
            // rebuffer once 4 s are buffered.
            DefaultAllocator allocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
            // The builder checks the orderings above.
            loadControl = new DefaultLoadControl.Builder().setAllocator(allocator).setBufferDurationsMs(5000, 30000, 1500, 4000)
                    .setTargetBufferBytes(targetBufferBytes).setPrioritizeTimeOverSizeThresholds(false).build();
        } else {
            Object systemService = context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager manager;
            // getSystemService may return null; a null result, or one of another type, counts as
            // not low-RAM and gives the larger buffers.
            if (systemService instanceof ActivityManager) {
                manager = (ActivityManager) systemService;
            } else {
                manager = null;
            }
            boolean lowRam = manager != null && manager.isLowRamDevice();
            // Low-RAM devices buffer 15 to 50 s and other devices 25 to 90 s; in both cases
            // playback starts, and resumes after a rebuffer, once 3 s are buffered.
            int minBufferMs = lowRam ? 15000 : 25000;
            int maxBufferMs = lowRam ? 50000 : 90000;
            DefaultAllocator allocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
            // Time is not prioritised over size, so loading stops once the 137.5 MiB byte target
            // is reached, even if less than the minimum duration is buffered.
            loadControl = new DefaultLoadControl.Builder().setAllocator(allocator).setBufferDurationsMs(minBufferMs, maxBufferMs, 3000, 3000)
                    .setTargetBufferBytes(targetBufferBytes).setPrioritizeTimeOverSizeThresholds(false).build();
        }
        ExoPlayer.Builder playerBuilder = new ExoPlayer.Builder(context);
        // Media sources load through the shared HTTP factory with the default extractors.
        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(httpSourceFactory, new DefaultExtractorsFactory());
        playerBuilder.setMediaSourceFactory(mediaSourceFactory);
        playerBuilder.setLoadControl(loadControl);
        // Con match_content_frame_rate=2 (API 30+) la strategia del frame rate diventa OFF.
        int frameRateStrategy;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                // The setting is read with a default of 0, so a missing key keeps the
                // seamless-only strategy.
                if (Settings.Secure.getInt(context.getContentResolver(), "match_content_frame_rate", 0) == 2) {
                    frameRateStrategy = C.VIDEO_CHANGE_FRAME_RATE_STRATEGY_OFF;
                } else {
                    frameRateStrategy = C.VIDEO_CHANGE_FRAME_RATE_STRATEGY_ONLY_IF_SEAMLESS;
                }
            } catch (SecurityException e) {
                // A SecurityException while reading the setting is logged and falls back to
                // seamless-only.
                Log.w("SylaVan-FrameRate", "preferenza_frame_rate_non_leggibile");
                frameRateStrategy = C.VIDEO_CHANGE_FRAME_RATE_STRATEGY_ONLY_IF_SEAMLESS;
            }
        } else {
            frameRateStrategy = C.VIDEO_CHANGE_FRAME_RATE_STRATEGY_ONLY_IF_SEAMLESS;
        }
        playerBuilder.setVideoChangeFrameRateStrategy(frameRateStrategy);
        // Playback pauses at the end of each item instead of moving on to the next.
        playerBuilder.setPauseAtEndOfMediaItems(true);
        ExoPlayer player = playerBuilder.build();
        PlaybackAnalyticsListener analyticsListener = new PlaybackAnalyticsListener(isLive ? "live" : "vod");
        player.addAnalyticsListener(analyticsListener);
        return player;
    }
}
