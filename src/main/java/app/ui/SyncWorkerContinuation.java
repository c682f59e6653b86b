/*
 * Acts as the suspend continuation for SincronizzaWorker.doWork, keeping its resume state in
 * result and label. On resume it stores the incoming result and calls doWork again with itself, so
 * doWork continues from the saved label.
 */
package app.ui;

import it.sylavan.app.SincronizzaWorker;

public final class SyncWorkerContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int label;
    public final SincronizzaWorker worker;

    public SyncWorkerContinuation(SincronizzaWorker worker, kotlin.coroutines.Continuation<Object> continuation) {
        super(continuation);
        this.worker = worker;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label marks this call to doWork as a resume of this continuation
        // rather than a fresh start.
        this.label |= Integer.MIN_VALUE;
        return this.worker.doWork(this);
    }
}
