package s4;

import android.view.View;

/** Size determiner of a ViewTarget (Glide's ViewTarget.SizeDeterminer): the same as {@link d_2}. */
public final class g_2 extends d_2 {
    public g_2(View view) {
        super(view);
    }
}
