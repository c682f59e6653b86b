/*
 * Runs a deferred step of RowFocusManager's focus work. Kind 0 calls restoreFocus, and any other
 * kind calls focusWhenReady. Each call passes the stored row, start and end, with offset raised by
 * one.
 */
package app.ui;

public final class DeferredRunnable implements Runnable {
    public final int kind;
    public final int offset;
    public final RowFocusManager owner;
    public final int row;
    public final int start;
    public final int end;

    public DeferredRunnable(int offset, RowFocusManager owner, int row, int start, int end, int kind) {
        this.kind = kind;
        this.offset = offset;
        this.owner = owner;
        this.row = row;
        this.start = start;
        this.end = end;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // With offset 2, the called method receives 3, so each hop through this runnable adds one.
        int next = this.offset + 1;
        switch (this.kind) {
            case 0:
                RowFocusManager.restoreFocus(this.owner, this.row, this.start, this.end, next);
                return;
            case 1:
                RowFocusManager.focusWhenReady(this.owner, this.row, this.start, this.end, next);
                return;
            default:
                RowFocusManager.focusWhenReady(this.owner, this.row, this.start, this.end, next);
                return;
        }
    }
}
