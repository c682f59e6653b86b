package app.ui;

import a6.c_2;
import it.sylavan.app.SchedaActivity;

public final class SchedaRefreshContinuation extends c_2 {
    public final SchedaActivity activity;
    public Object result;
    public int stateBits;

    public SchedaRefreshContinuation(SchedaActivity activity, c_2 completion) {
        super(completion);
        this.activity = activity;
    }

    /**
     * Stores the result, sets the sign bit marking a resume, and re-enters bindDetails with this
     * continuation.
     */
    @Override
    public final Object invokeSuspend(Object resumptionResult) {
        this.result = resumptionResult;
        this.stateBits = this.stateBits | Integer.MIN_VALUE;
        return SchedaActivity.bindDetails(activity, this);
    }
}
