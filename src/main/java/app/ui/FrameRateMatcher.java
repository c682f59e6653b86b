package app.ui;

import android.media.MediaFormat;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.video.VideoFrameMetadataListener;
import androidx.media3.ui.PlayerView;

import it.sylavan.app.RiproduzioneActivity;

/**
 * Rileva la frequenza dei fotogrammi del video (dal formato o, se manca,
 * dalla mediana degli intervalli tra i fotogrammi) e la richiede alla
 * superficie del video.
 * - Attivo solo se l'impostazione di sistema match_content_frame_rate vale 2
 * - API 30+ (Android R+): usa Surface.setFrameRate()
 */
public final class FrameRateMatcher implements Player.Listener, VideoFrameMetadataListener {
    public final PlayerView playerView;
	public final boolean supported;
	public final kotlin.collections.ArrayDeque recentIntervals;
	public ExoPlayer player;
	public long lastFrameTimeUs;
	public float lastFrameRate;

    public FrameRateMatcher(RiproduzioneActivity activity, PlayerView playerView) {
      this.playerView = playerView;
      boolean result;
      if (Build.VERSION.SDK_INT >= 30) {
        try {
          // Only the value 2 turns matching on. An unreadable setting leaves it off.
          if (Settings.Secure.getInt(activity.getContentResolver(), "match_content_frame_rate", 0) == 2) {
            result = true;
          } else {
            result = false;
          }
        } catch (SecurityException e) {
          Log.w("SylaVan-FrameRate", "preferenza_frame_rate_non_leggibile");
          result = false;
        }
      } else {
        result = false;
      }
      this.supported = result;
      // This value marks "no previous frame", so the first frame measures no interval.
      this.lastFrameTimeUs = C.TIME_UNSET;
      this.recentIntervals = new kotlin.collections.ArrayDeque(0);
    }

    @Override
    public final void onMediaItemTransition(MediaItem mediaItem, int reason) {
      // Resets on this event, so no interval is measured across it and old samples do not skew the
      // median.
      this.lastFrameTimeUs = C.TIME_UNSET;
      this.recentIntervals.clear();
    }

    @Override
    public final void onVideoFrameAboutToBeRendered(long presentationTimeUs, long releaseTimeNs, Format format, MediaFormat mediaFormat) {
      long interval;
      if (!this.supported) return;
      // A positive format.frameRate is used directly. On this path no intervals are collected and
      // lastFrameTimeUs is not updated.
      if (format.frameRate > 0.0f) {
        requestFrameRate(snapFrameRate(format.frameRate));
        return;
      }
      if (this.lastFrameTimeUs != C.TIME_UNSET) {
        interval = presentationTimeUs - this.lastFrameTimeUs;

        // Keeps intervals from 8000 to 100000 µs, roughly 10 to 125 fps. Gaps outside that are
        // dropped, but the timestamp still advances.
        if (8000L <= interval && interval < 100001L) {
          // When 48 intervals are kept, the oldest is dropped before the new one is added.
          if (this.recentIntervals.size() == 48) {
            this.recentIntervals.removeFirst();
          }

          this.recentIntervals.addLast(interval);
          // Mediana degli ultimi intervalli tra i fotogrammi
          if (this.recentIntervals.size() >= 24) {
            // Needs at least 24 samples. A middle interval of 41708 µs gives 1000000 / 41708 ≈
            // 23.98 fps.
            float frameRate = (float) 1000000 / ((Number) kotlin.collections.CollectionsKt.sorted(this.recentIntervals).get(this.recentIntervals.size() / 2)).longValue();
            requestFrameRate(snapFrameRate(frameRate));
          }
        }
      }
      this.lastFrameTimeUs = presentationTimeUs;
    }

    /** Porta una frequenza misurata alla frequenza standard più vicina (23.976, 24, 25, 29.97, 30, 50, 59.94, 60). */
    public static float snapFrameRate(float measured) {
      float[] standard = {23.976f, 24f, 25f, 29.97f, 30f, 50f, 59.94f, 60f};
      float best = measured;
      float bestDiff = Float.MAX_VALUE;
      for (float rate : standard) {
        float diff = Math.abs(rate - measured);
        if (diff < bestDiff) { bestDiff = diff; best = rate; }
      }
      // Far from every standard rate (more than 1.5 fps), the measured value is kept.
      return bestDiff <= 1.5f ? best : measured;
    }

    public final void requestFrameRate(float frameRate) {
      if (Build.VERSION.SDK_INT < 30) return;
      // A rate within 0.01 of the last request is skipped. A rate of 0 or less is always passed
      // on.
      if (frameRate > 0.0f && Math.abs(frameRate - this.lastFrameRate) < 0.01f) return;
      this.lastFrameRate = frameRate;
      FrameRateApplier applier = new FrameRateApplier(this, frameRate);
      // The surface change runs later on the view's thread, not inside the frame callback.
      this.playerView.post(applier);
    }
  }
