package app.ui;

import android.view.KeyEvent;
import android.view.View;

/**
 * mode picks one of three key handlers.
 */
public final class KeyNavigationListener3 implements View.OnKeyListener {
    public final int mode;

    public KeyNavigationListener3(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        switch (mode) {
            case 0:
                // Consumes only the down press of DPAD_DOWN (20), which blocks moving focus
                // downward. All other keys pass through.
                return keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN;
            case 1:
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    int direction;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                            direction = View.FOCUS_UP;
                            break;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            direction =  View.FOCUS_RIGHT;
                            break;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            direction = View.FOCUS_LEFT;
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            direction = View.FOCUS_DOWN;
                            break;
                        default: return false;
                    }
                    // Moves focus explicitly. The press is consumed even when focusSearch finds
                    // nothing, so focus stays put at an edge.
                    View focus = view.focusSearch(direction);
                    if (focus != null) focus.requestFocus();
                    return true;
                }
                return false;
            default:
                // Consumes the down press of up, down and right. Left is absent from MOVE_KEYS and
                // passes through.
                return keyEvent.getAction() == KeyEvent.ACTION_DOWN
                        && PanelFocus.MOVE_KEYS.contains(keyCode);
        }
    }
}
