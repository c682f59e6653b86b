package s4;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import com.bumptech.glide.request.target.SizeReadyCallback;

/**
 * Holds its target only through a weak reference, so the listener does not keep the target alive.
 * One class serves both target kinds, chosen by f.
 */
public final class c_2 implements ViewTreeObserver.OnPreDrawListener {
    // 0: the reference holds a d_2, 1: it holds a g_2.
    public final int f;
    public final WeakReference g;

    public c_2(d_2 target) {
        f = 0;
        g = new WeakReference<>(target);
    }

    @Override
    public final boolean onPreDraw() {
        switch (f) {
            case 0:
                {
                    if (Log.isLoggable("CustomViewTarget", 2)) {
                        Log.v("CustomViewTarget", "OnGlobalLayoutListener called attachStateListener=" + this);
                    }
                    // The target may already have been collected; then nothing is done and drawing
                    // goes on.
                    d_2 target = (d_2) g.get();
                    if (target != null) {
                        ArrayList callbacks = target.b;
                        View view = target.a;
                        if (!callbacks.isEmpty()) {
                            int paddingLeft = view.getPaddingLeft();
                            int horizontalPadding = view.getPaddingRight() + paddingLeft;
                            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                            int index = 0;
                            // Missing layout params count as 0 when the size is worked out from
                            // view size, layout value and padding.
                            int layoutWidth = layoutParams != null ? layoutParams.width : 0;
                            int width = target.a(view.getWidth(), layoutWidth, horizontalPadding);
                            int paddingTop = view.getPaddingTop();
                            int verticalPadding = view.getPaddingBottom() + paddingTop;
                            ViewGroup.LayoutParams heightParams = view.getLayoutParams();
                            int layoutHeight = heightParams != null ? heightParams.height : 0;
                            int height = target.a(view.getHeight(), layoutHeight, verticalPadding);
                            // Callbacks fire only when both sizes are positive or
                            // Integer.MIN_VALUE. Otherwise the listener stays and tries again on
                            // the next pre-draw.
                            if ((width > 0 || width == Integer.MIN_VALUE) && (height > 0 || height == Integer.MIN_VALUE)) {
                                // The loop runs over a copy, so a callback that changes target.b
                                // during m() cannot disturb it.
                                ArrayList list = new ArrayList<>(callbacks);
                                int size = list.size();
                                while (index < size) {
                                    Object callback = list.get(index);
                                    index++;
                                    ((SizeReadyCallback) callback).onSizeReady(width, height);
                                }
                                // Once sizes are delivered, the listener is removed and the list
                                // cleared, so each waiting callback gets its size only once.
                                // Removing from a dead observer would throw, hence the isAlive
                                // check.
                                ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
                                if (viewTreeObserver.isAlive()) {
                                    viewTreeObserver.removeOnPreDrawListener(target.c);
                                }
                                target.c = null;
                                callbacks.clear();
                            }
                        }
                    }
                    // Always true, so the frame is never cancelled.
                    return true;
                }
            // f == 1: the same steps for a g_2 target.
            default:
                {
                    if (Log.isLoggable("ViewTarget", 2)) {
                        Log.v("ViewTarget", "OnGlobalLayoutListener called attachStateListener=" + this);
                    }
                    g_2 target = (g_2) g.get();
                    if (target != null) {
                        ArrayList callbacks = target.b;
                        View view = target.a;
                        if (!callbacks.isEmpty()) {
                            int paddingLeft = view.getPaddingLeft();
                            int horizontalPadding = view.getPaddingRight() + paddingLeft;
                            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                            int index = 0;
                            int layoutWidth = layoutParams != null ? layoutParams.width : 0;
                            int width = target.a(view.getWidth(), layoutWidth, horizontalPadding);
                            int paddingTop = view.getPaddingTop();
                            int verticalPadding = view.getPaddingBottom() + paddingTop;
                            ViewGroup.LayoutParams heightParams = view.getLayoutParams();
                            int layoutHeight = heightParams != null ? heightParams.height : 0;
                            int height = target.a(view.getHeight(), layoutHeight, verticalPadding);
                            if ((width > 0 || width == Integer.MIN_VALUE) && (height > 0 || height == Integer.MIN_VALUE)) {
                                ArrayList list = new ArrayList<>(callbacks);
                                int size = list.size();
                                while (index < size) {
                                    Object callback = list.get(index);
                                    index++;
                                    ((SizeReadyCallback) callback).onSizeReady(width, height);
                                }
                                ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
                                if (viewTreeObserver.isAlive()) {
                                    viewTreeObserver.removeOnPreDrawListener(target.c);
                                }
                                target.c = null;
                                callbacks.clear();
                            }
                        }
                    }
                    return true;
                }
        }
    }

    public c_2(g_2 target) {
        f = 1;
        g = new WeakReference<>(target);
    }
}
