package s4;

import android.view.View;

/** Size determiner of a ViewTarget (Glide's ViewTarget.SizeDeterminer): the same as {@link SizeDeterminer}. */
public final class ViewSizeDeterminer extends SizeDeterminer {
    public ViewSizeDeterminer(View view) {
        super(view);
    }
}
