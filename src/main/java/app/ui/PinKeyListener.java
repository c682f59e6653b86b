package app.ui;

import android.view.View;

import it.sylavan.app.PinActivity;

/**
 * Listener dei tasti del PIN: passa all'attività il carattere del tasto premuto.
 */
public final class PinKeyListener implements View.OnClickListener {
    /**
     * One listener per key; each click appends only its own character.
     */
    public final PinActivity activity;
    public final char key;

    public PinKeyListener(PinActivity activity, char key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public void onClick(View v) {
        activity.appendDigit(key);
    }
}
