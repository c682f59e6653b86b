package app.ui;

import a6.c_2;
import it.sylavan.app.SchedaActivity;

public final class SchedaLoadContinuation extends c_2 {
    public final SchedaActivity activity;

    public Object result;
    public boolean resumed;
    public int stateBits;

    public SchedaLoadContinuation(SchedaActivity activity, c_2 completion) {
        super(completion);
        this.activity = activity;
    }

    /**
     * Resumption re-enters updatePlayButton with this continuation. The sign bit set in stateBits
     * marks the call as a resume, per the suspend-function convention.
     */
    @Override
    public final Object invokeSuspend(Object resumptionResult) {
        this.result = resumptionResult;
        this.stateBits = this.stateBits | Integer.MIN_VALUE;
        final int flags = SchedaActivity.DEFAULT_FLAGS;
        return activity.updatePlayButton(false, this);
    }
}
