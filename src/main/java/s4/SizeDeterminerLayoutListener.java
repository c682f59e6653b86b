/*
 * Pre-draw listener that waits until a view has a usable size, then passes that size once to each
 * pending SizeReadyCallback. On each pre-draw it reads the target through a weak reference. It
 * computes width and height from the view size, layout params and padding using the target's
 * getTargetDimen. When both pass the check, it notifies a copy of the callbacks, unregisters the
 * target's layoutListener, sets that field to null and clears the list. The constructor chooses
 * kind, and kind chooses which determiner type the reference is cast to.
 */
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
 * One class serves both target kinds, chosen by kind.
 */
public final class SizeDeterminerLayoutListener implements ViewTreeObserver.OnPreDrawListener {
    // 0: the reference holds a SizeDeterminer, 1: it holds a ViewSizeDeterminer.
    public final int kind;
    /**
     * Once the target has been collected, get returns null and onPreDraw only returns true.
     */
    public final WeakReference targetRef;

    public SizeDeterminerLayoutListener(SizeDeterminer target) {
        kind = 0;
        targetRef = new WeakReference<>(target);
    }

    @Override
    public final boolean onPreDraw() {
        switch (kind) {
            case 0:
                {
                    if (Log.isLoggable("CustomViewTarget", Log.VERBOSE)) {
                        Log.v("CustomViewTarget", "OnGlobalLayoutListener called attachStateListener=" + this);
                    }
                    SizeDeterminer target = (SizeDeterminer) targetRef.get();
                    if (target != null) {
                        ArrayList callbacks = target.callbacks;
                        View view = target.view;
                        // With no pending callbacks the size is not computed, and the listener
                        // stays registered.
                        if (!callbacks.isEmpty()) {
                            int paddingLeft = view.getPaddingLeft();
                            int horizontalPadding = view.getPaddingRight() + paddingLeft;
                            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                            int index = 0;
                            // Missing layout params count as 0, which getTargetDimen receives as
                            // the requested width.
                            int layoutWidth = layoutParams != null ? layoutParams.width : 0;
                            // The padding sum is passed along: paddingLeft 8 and paddingRight 12
                            // give 20.
                            int width = target.getTargetDimen(view.getWidth(), layoutWidth, horizontalPadding);
                            int paddingTop = view.getPaddingTop();
                            int verticalPadding = view.getPaddingBottom() + paddingTop;
                            ViewGroup.LayoutParams heightParams = view.getLayoutParams();
                            int layoutHeight = heightParams != null ? heightParams.height : 0;
                            int height = target.getTargetDimen(view.getHeight(), layoutHeight, verticalPadding);
                            // Integer.MIN_VALUE passes as the original-size marker. A zero or
                            // other negative dimension leaves the callbacks waiting for a later
                            // pre-draw.
                            if ((width > 0 || width == Integer.MIN_VALUE) && (height > 0 || height == Integer.MIN_VALUE)) {
                                // The loop runs over a copy, so a callback that changes target.callbacks
                                // during onSizeReady cannot disturb it.
                                ArrayList list = new ArrayList<>(callbacks);
                                int size = list.size();
                                while (index < size) {
                                    Object callback = list.get(index);
                                    index++;
                                    ((SizeReadyCallback) callback).onSizeReady(width, height);
                                }
                                // The listener is not removed from a dead observer, since removing
                                // it there throws IllegalStateException. The field and the list
                                // are reset either way.
                                ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
                                if (viewTreeObserver.isAlive()) {
                                    viewTreeObserver.removeOnPreDrawListener(target.layoutListener);
                                }
                                target.layoutListener = null;
                                // Clearing after the loop also drops any callback added to
                                // target.callbacks during onSizeReady, and that callback is never
                                // notified.
                                callbacks.clear();
                            }
                        }
                    }
                    // Returning true lets the current draw go ahead whether or not the size was
                    // ready.
                    return true;
                }
            // kind 1: the same steps for a ViewSizeDeterminer target.
            default:
                {
                    if (Log.isLoggable("ViewTarget", Log.VERBOSE)) {
                        Log.v("ViewTarget", "OnGlobalLayoutListener called attachStateListener=" + this);
                    }
                    // Same weak lookup as kind 0. The cast to ViewSizeDeterminer relies on the
                    // second constructor, the only one that sets kind 1.
                    ViewSizeDeterminer target = (ViewSizeDeterminer) targetRef.get();
                    if (target != null) {
                        ArrayList callbacks = target.callbacks;
                        View view = target.view;
                        if (!callbacks.isEmpty()) {
                            int paddingLeft = view.getPaddingLeft();
                            int horizontalPadding = view.getPaddingRight() + paddingLeft;
                            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                            int index = 0;
                            int layoutWidth = layoutParams != null ? layoutParams.width : 0;
                            int width = target.getTargetDimen(view.getWidth(), layoutWidth, horizontalPadding);
                            int paddingTop = view.getPaddingTop();
                            int verticalPadding = view.getPaddingBottom() + paddingTop;
                            ViewGroup.LayoutParams heightParams = view.getLayoutParams();
                            int layoutHeight = heightParams != null ? heightParams.height : 0;
                            int height = target.getTargetDimen(view.getHeight(), layoutHeight, verticalPadding);
                            // Same check as kind 0: width 300 with height Integer.MIN_VALUE
                            // passes, while width 0 fails and nothing is notified.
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
                                    viewTreeObserver.removeOnPreDrawListener(target.layoutListener);
                                }
                                target.layoutListener = null;
                                callbacks.clear();
                            }
                        }
                    }
                    return true;
                }
        }
    }

    /**
     * Pairs with the default branch of onPreDraw through kind 1.
     */
    public SizeDeterminerLayoutListener(ViewSizeDeterminer target) {
        kind = 1;
        targetRef = new WeakReference<>(target);
    }
}
