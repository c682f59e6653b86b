package s4;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bumptech.glide.request.target.SizeReadyCallback;

import java.util.ArrayList;

/**
 * Size determiner of a view target (as Glide's CustomViewTarget.SizeDeterminer, which is not
 * public): the view, the callbacks waiting for its size, and the pre-draw listener {@link SizeDeterminerLayoutListener}
 * that delivers it.
 */
public class SizeDeterminer {
    public final View view;
    public final ArrayList<SizeReadyCallback> callbacks = new ArrayList<>();
    public SizeDeterminerLayoutListener layoutListener;

    private static Integer maxDisplayLength;

    public SizeDeterminer(View view) {
        this.view = view;
    }

    /**
     * One target dimension from the view size, the layout parameter and the padding: 0 means
     * "not known yet, wait for a layout pass"; wrap_content gives the longest screen side.
     */
    public final int getTargetDimen(int viewSize, int paramSize, int paddingSize) {
        int adjustedParamSize = paramSize - paddingSize;
        if (adjustedParamSize > 0) {
            return adjustedParamSize;
        }
        int adjustedViewSize = viewSize - paddingSize;
        if (adjustedViewSize > 0) {
            return adjustedViewSize;
        }
        if (!view.isLayoutRequested() && paramSize == ViewGroup.LayoutParams.WRAP_CONTENT) {
            if (Log.isLoggable("ViewTarget", Log.INFO)) {
                Log.i("ViewTarget", "Glide treats LayoutParams.WRAP_CONTENT as a request for an image the size of this device's screen dimensions.");
            }
            return getMaxDisplayLength(view.getContext());
        }
        return 0;
    }

    private static int getMaxDisplayLength(Context context) {
        if (maxDisplayLength == null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point displayDimens = new Point();
            display.getSize(displayDimens);
            maxDisplayLength = Math.max(displayDimens.x, displayDimens.y);
        }
        return maxDisplayLength;
    }
}
