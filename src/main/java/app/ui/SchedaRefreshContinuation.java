/*
 * Holds resumption state for a suspended SchedaActivity.bindDetailsUI call. On resume it stores
 * the result, sets the sign bit of stateBits and re-enters bindDetailsUI with this object.
 */
package app.ui;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import it.sylavan.app.SchedaActivity;

public final class SchedaRefreshContinuation extends ContinuationImpl {
    public final SchedaActivity activity;
    public Object result;
    public int stateBits;

    public SchedaRefreshContinuation(SchedaActivity activity, Continuation<Object> completion) {
        super(completion);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object resumptionResult) {
        this.result = resumptionResult;
        // The top bit marks a re-entry, so bindDetailsUI can tell it apart from a first call.
        this.stateBits = this.stateBits | Integer.MIN_VALUE;
        return activity.bindDetailsUI(this);
    }
}
