package s4;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.util.Util;

public abstract class b_2 implements f_2 {
    public Request h;
    public final int f;
    public final int g;

    /**
     * Both sizes are fixed to Integer.MIN_VALUE, which the check accepts. Any other pair it
     * rejects would throw IllegalArgumentException.
     */
    public b_2() {
        // Integer.MIN_VALUE stands for the original size.
        if (!Util.isValidDimensions(Integer.MIN_VALUE, Integer.MIN_VALUE)) {
            throw new IllegalArgumentException("Width and height must both be > 0 or Target#SIZE_ORIGINAL, but given width: -2147483648 and height: -2147483648");
        }
        f = Integer.MIN_VALUE;
        g = Integer.MIN_VALUE;
    }

    @Override
    public final void a(Drawable drawable) {}

    @Override
    public final void onStart() {}

    @Override
    public final void c(Request request) {
        // Stored so that g() can return it later.
        this.h = request;
    }

    @Override
    public final void d(SizeReadyCallback callback) {
        // Reports the fixed size at once, so callers never wait for a layout pass.
        callback.onSizeReady(f, g);
    }

    @Override
    public final void e(Drawable drawable) {}

    @Override
    public final void f(SizeReadyCallback callback) {}

    @Override
    public final Request g() {
        return h;
    }

    @Override
    public final void onStop() {}

    @Override
    public final void onDestroy() {}
}
