package s4;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;

/**
 * In b_2, d reports a fixed size, c stores the request and g returns it.
 */
public interface f_2 extends LifecycleListener {
    void a(Drawable drawable);

    void c(Request request);

    void d(SizeReadyCallback callback);

    void e(Drawable drawable);

    void f(SizeReadyCallback callback);

    Request g();

    void h(Drawable drawable);

    void i(Object resource);
}
