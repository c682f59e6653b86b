package s4;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import b4.f0_2;

import com.bumptech.glide.m_2;

public final class e_2 extends b_2 {
    /**
     * Messages go to the main looper, so handling happens on the UI thread.
     */
    public static final Handler j = new Handler(Looper.getMainLooper(), new f0_2(1));
    public final m_2 i;

    public e_2(m_2 manager) {
        this.i = manager;
    }

    @Override
    public final void h(Drawable drawable) {}

    @Override
    public final void i(Object resource) {
        r4.c_2 request = this.h;
        // Only when a request is set and its j() is true does it post message 1, carrying this
        // target.
        if (request != null && request.j()) {
            j.obtainMessage(1, this).sendToTarget();
        }
    }
}
