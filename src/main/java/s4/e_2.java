package s4;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.request.Request;

import com.bumptech.glide.RequestManager;

public final class e_2 extends b_2 {
    /**
     * Messages go to the main looper, so handling happens on the UI thread.
     */
    public static final Handler j = new Handler(Looper.getMainLooper(), new PreloadClearCallback());
    public final RequestManager i;

    public e_2(RequestManager manager) {
        this.i = manager;
    }

    @Override
    public final void h(Drawable drawable) {}

    @Override
    public final void i(Object resource) {
        Request request = this.h;
        // Only when a request is set and its j() is true does it post message 1, carrying this
        // target.
        if (request != null && request.isComplete()) {
            j.obtainMessage(1, this).sendToTarget();
        }
    }

    /**
     * Clears the finished request on the main thread; the loaded resource stays in Glide's caches.
     * This target is not one the RequestManager tracks, so the request is cleared here directly.
     */
    public final void clear() {
        Request request = this.h;
        if (request != null) {
            this.h = null;
            request.clear();
        }
    }
}
