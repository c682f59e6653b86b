/*
 * Runnable that applies one frame rate to the player's video surface. FrameRateMatcher posts it on
 * its PlayerView, so it runs on that view's thread. It stops quietly when the video view is not a
 * SurfaceView or its surface is missing or invalid. Otherwise it calls Surface.setFrameRate and
 * logs the outcome.
 */
package app.ui;

import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public final class FrameRateApplier implements Runnable {
    public final FrameRateMatcher matcher;
    public final float frameRate;

    public FrameRateApplier(FrameRateMatcher matcher, float frameRate) {
      this.matcher = matcher;
      this.frameRate = frameRate;
    }

    @Override
    public final void run() {
      View videoSurfaceView = this.matcher.playerView.getVideoSurfaceView();
      // Any video view that is not a SurfaceView gives null here, and the run ends without a
      // request.
      SurfaceView surfaceView = videoSurfaceView instanceof SurfaceView ? (SurfaceView) videoSurfaceView : null;
      SurfaceHolder holder = surfaceView != null ? surfaceView.getHolder() : null;
      Surface surface = holder != null ? holder.getSurface() : null;
      if (surface == null || !surface.isValid()) {
        return;
      }
      float frameRate = this.frameRate;
      // Compatibilità a sorgente fissa se è richiesta una frequenza, predefinita altrimenti
      int compatibility = frameRate > 0.0F ? Surface.FRAME_RATE_COMPATIBILITY_FIXED_SOURCE : Surface.FRAME_RATE_COMPATIBILITY_DEFAULT;
      try {
        // API 31 and up also asks for the change always (seamless or not). Callers have already required API 30, which
        // Surface.setFrameRate needs.
        if (Build.VERSION.SDK_INT >= 31) {
          surface.setFrameRate(frameRate, compatibility, Surface.CHANGE_FRAME_RATE_ALWAYS);
        } else {
          surface.setFrameRate(frameRate, compatibility);
        }
        Log.i("SylaVan-FrameRate", "frame_rate_richiesto=" + frameRate);
      } catch (IllegalStateException e) {
        // A failure is only logged. The matcher has already stored this rate in lastFrameRate, so
        // an equal positive rate is not requested again.
        Log.w("SylaVan-FrameRate", "frame_rate_non_applicato", e);
      }
    }
}
