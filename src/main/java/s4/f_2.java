package s4;

import android.graphics.drawable.Drawable;

import o4.i;

/**
 * In b_2, d reports a fixed size, c stores the request and g returns it.
 */
public interface f_2 extends i {
    void a(Drawable drawable);

    void c(r4.c_2 request);

    void d(r4.f_2 callback);

    void e(Drawable drawable);

    void f(r4.f_2 callback);

    r4.c_2 g();

    void h(Drawable drawable);

    void i(Object resource);
}
