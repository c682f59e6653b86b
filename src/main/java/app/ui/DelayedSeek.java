/*
 * Runnable that seeks the given activity to a stored position when run, doing nothing if the
 * activity's generation no longer matches the value captured at construction, so stale delayed
 * seeks are dropped.
 */
package app.ui;

import it.sylavan.app.RiproduzioneActivity;

public final class DelayedSeek implements Runnable {
    public final long expectedSeq;
    public final RiproduzioneActivity activity;
    public final long position;

    public DelayedSeek(long expectedSeq, RiproduzioneActivity activity, long position) {
        this.expectedSeq = expectedSeq;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run() {
        RiproduzioneActivity activity = this.activity;
        // Skips the seek if a newer request has been made in the meantime.
        if (this.expectedSeq != activity.getGeneration()) {
            return;
        }
        activity.seekTo(this.position);
    }
}
