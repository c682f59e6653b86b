package s4;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.request.Request;

import com.bumptech.glide.RequestManager;

public final class PreloadTarget extends FixedSizeTarget {
    /**
     * Messages go to the main looper, so handling happens on the UI thread.
     */
    public static final Handler HANDLER = new Handler(Looper.getMainLooper(), new PreloadClearCallback());
    public final RequestManager requestManager;

    public PreloadTarget(RequestManager manager) {
        this.requestManager = manager;
    }

    @Override
    public final void onLoadCleared(Drawable drawable) {}

    @Override
    public final void onResourceReady(Object resource) {
        Request request = this.request;
        // Only when a request is set and it is complete does it post message 1, carrying this
        // target.
        if (request != null && request.isComplete()) {
            HANDLER.obtainMessage(1, this).sendToTarget();
        }
    }

    /**
     * Clears the finished request on the main thread; the loaded resource stays in Glide's caches.
     * This target is not one the RequestManager tracks, so the request is cleared here directly.
     */
    public final void clear() {
        Request request = this.request;
        if (request != null) {
            this.request = null;
            request.clear();
        }
    }
}
