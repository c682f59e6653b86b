package s4;

import android.graphics.drawable.Drawable;

import v4.m_2;

public abstract class b_2 implements f_2 {
    public r4.c_2 h;
    public final int f;
    public final int g;

    /**
     * Both sizes are fixed to Integer.MIN_VALUE, which the check accepts. Any other pair it
     * rejects would end in a NullPointerException from throw null.
     */
    public b_2() {
        // Integer.MIN_VALUE stands for the original size.
        if (!m_2.i(Integer.MIN_VALUE, Integer.MIN_VALUE)) {
            l5.b_2.f("Width and height must both be > 0 or Target#SIZE_ORIGINAL, but given width: -2147483648 and height: -2147483648");
            throw null;
        }
        f = Integer.MIN_VALUE;
        g = Integer.MIN_VALUE;
    }

    @Override
    public final void a(Drawable drawable) {}

    @Override
    public final void b() {}

    @Override
    public final void c(r4.c_2 request) {
        // Stored so that g() can return it later.
        this.h = request;
    }

    @Override
    public final void d(r4.f_2 callback) {
        // Reports the fixed size at once, so callers never wait for a layout pass.
        callback.m(f, g);
    }

    @Override
    public final void e(Drawable drawable) {}

    @Override
    public final void f(r4.f_2 callback) {}

    @Override
    public final r4.c_2 g() {
        return h;
    }

    @Override
    public final void j() {}

    @Override
    public final void k() {}
}
