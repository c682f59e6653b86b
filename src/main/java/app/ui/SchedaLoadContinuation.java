/*
 * Holds resumption state for a suspended SchedaActivity.updatePlayButton call. Each resume stores
 * the result, sets the sign bit of stateBits and calls updatePlayButton again with this same
 * object.
 */
package app.ui;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import it.sylavan.app.SchedaActivity;

public final class SchedaLoadContinuation extends ContinuationImpl {
    public final SchedaActivity activity;

    public Object result;
    public boolean resumed;
    public int stateBits;

    public SchedaLoadContinuation(SchedaActivity activity, Continuation<Object> completion) {
        super(completion);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object resumptionResult) {
        this.result = resumptionResult;
        // The set top bit tells the suspend function that it is being re-entered rather than
        // started fresh.
        this.stateBits = this.stateBits | Integer.MIN_VALUE;
        return activity.updatePlayButton(false, this);
    }
}
