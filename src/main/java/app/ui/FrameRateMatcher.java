package app.ui;

import android.media.MediaFormat;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.media3.ui.PlayerView;

import it.sylavan.app.RiproduzioneActivity;

/**
 * Rileva la frequenza dei fotogrammi del video (dal formato o, se manca,
 * dalla mediana degli intervalli tra i fotogrammi) e la richiede alla
 * superficie del video.
 * - Attivo solo se l'impostazione di sistema match_content_frame_rate vale 2
 * - API 30+ (Android R+): usa Surface.setFrameRate()
 */
public final class FrameRateMatcher implements y0.k0_2, z1.x_2 {
    public final PlayerView playerView;
	public final boolean supported;
	public final u5.g_2 recentIntervals;
	public g1.f0_2 player;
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
      this.lastFrameTimeUs = -9223372036854775807L;
      this.recentIntervals = new u5.g_2(0);
    }

    @Override
    public final void C(y0.x_2 eventTime, int reason) {
      // Resets on this event, so no interval is measured across it and old samples do not skew the
      // median.
      this.lastFrameTimeUs = -9223372036854775807L;
      this.recentIntervals.clear();
    }

    @Override
    public final void e(long presentationTimeUs, long releaseTimeNs, y0.p_2 format, MediaFormat mediaFormat) {
      long l;
      if (!this.supported) return;
      // A positive format.B is used directly. On this path no intervals are collected and
      // lastFrameTimeUs is not updated.
      if (format.B > 0.0f) {
        requestFrameRate(com.bumptech.glide.d_2.u(format.B));
        return;
      }
      if (this.lastFrameTimeUs != -9223372036854775807L) {
        l = presentationTimeUs - this.lastFrameTimeUs;

        // Keeps intervals from 8000 to 100000 µs, roughly 10 to 125 fps. Gaps outside that are
        // dropped, but the timestamp still advances.
        if (8000L <= l && l < 100001L) {
          u5.g_2 trackList = this.recentIntervals;
          // When h reaches 48, the oldest interval is dropped before the new one is added.
          if (trackList.h == 48) {
            trackList.removeFirst();
          }

          u5.g_2 trackList2 = this.recentIntervals;
          Object aLong = l;
          trackList2.addLast(aLong);
          // Mediana degli ultimi intervalli tra i fotogrammi
          if (this.recentIntervals.h >= 24) {
            // Needs at least 24 samples. A middle interval of 41708 µs gives 1000000 / 41708 ≈
            // 23.98 fps.
            float frameRate = (float) 1000000 / ((Number) u5.i.L0(this.recentIntervals).get(this.recentIntervals.h / 2)).longValue();
            requestFrameRate(com.bumptech.glide.d_2.u(frameRate));
          }
        }
      }
      this.lastFrameTimeUs = presentationTimeUs;
    }

    public final void requestFrameRate(float frameRate) {
      if (Build.VERSION.SDK_INT < 30) return;
      // A rate within 0.01 of the last request is skipped. A rate of 0 or less is always passed
      // on.
      if (frameRate > 0.0f && Math.abs(frameRate - this.lastFrameRate) < 0.01f) return;
      this.lastFrameRate = frameRate;
      FrameRateApplier params = new FrameRateApplier(this, frameRate);
      // The surface change runs later on the view's thread, not inside the frame callback.
      this.playerView.post(params);
    }
  }
