package s4;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.util.Util;

public abstract class FixedSizeTarget implements ImageTarget {
    public Request request;
    public final int width;
    public final int height;

    /**
     * Both sizes are fixed to Integer.MIN_VALUE, which the check accepts. Any other pair it
     * rejects would throw IllegalArgumentException.
     */
    public FixedSizeTarget() {
        // Integer.MIN_VALUE stands for the original size.
        if (!Util.isValidDimensions(Integer.MIN_VALUE, Integer.MIN_VALUE)) {
            throw new IllegalArgumentException("Width and height must both be > 0 or Target#SIZE_ORIGINAL, but given width: -2147483648 and height: -2147483648");
        }
        width = Integer.MIN_VALUE;
        height = Integer.MIN_VALUE;
    }

    @Override
    public final void onLoadStarted(Drawable drawable) {}

    @Override
    public final void onStart() {}

    @Override
    public final void setRequest(Request request) {
        // Stored so that getRequest() can return it later.
        this.request = request;
    }

    @Override
    public final void getSize(SizeReadyCallback callback) {
        // Reports the fixed size at once, so callers never wait for a layout pass.
        callback.onSizeReady(width, height);
    }

    @Override
    public final void onLoadFailed(Drawable drawable) {}

    @Override
    public final void removeCallback(SizeReadyCallback callback) {}

    @Override
    public final Request getRequest() {
        return request;
    }

    @Override
    public final void onStop() {}

    @Override
    public final void onDestroy() {}
}
