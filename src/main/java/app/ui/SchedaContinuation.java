package app.ui;

import it.sylavan.app.SchedaActivity;

public final class SchedaContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final SchedaActivity activity;
    public Object result;
    public int label;
    public SeriesDetails job;

    public SchedaContinuation(
            SchedaActivity activity, kotlin.coroutines.Continuation<Object> completion) {
        super(completion);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the top bit of label and keeps its lower bits, then re-enters bindSeries with this
        // object holding the result.
        this.label |= Integer.MIN_VALUE;
        return this.activity.bindSeries(this);
    }
}
