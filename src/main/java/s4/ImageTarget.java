package s4;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;

/**
 * In FixedSizeTarget, getSize reports a fixed size, setRequest stores the request and getRequest returns it.
 */
public interface ImageTarget extends LifecycleListener {
    void onLoadStarted(Drawable drawable);

    void setRequest(Request request);

    void getSize(SizeReadyCallback callback);

    void onLoadFailed(Drawable drawable);

    void removeCallback(SizeReadyCallback callback);

    Request getRequest();

    void onLoadCleared(Drawable drawable);

    void onResourceReady(Object resource);
}
