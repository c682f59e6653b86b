package app.ui;

import android.view.KeyEvent;
import android.view.View;

import app.tls.ArchiveQueries;

import java.util.List;

/**
 * Reacts to arrow keys on one grid cell; column and row are this cell's fixed position.
 */
public final class GridKeyListener implements View.OnKeyListener {
    public final RowFocusManager navigator;
    public final int column;
    public final int row;

    public GridKeyListener(RowFocusManager navigator, int column, int row) {
        this.navigator = navigator;
        this.column = column;
        this.row = row;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Only the down press of the four arrow keys is handled. Key-up events and other keys
        // return false so the framework still gets them.
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN
                || !RowFocusManager.NAV_KEYS.contains(keyCode)) {
            return false;
        }
        RowFocusManager nav = navigator;
        int column = this.column;
        int row = this.row;
        nav.onPrepare.invoke();
        // items holds one entry per row, read below as that row's number of cells.
        List<Integer> items = (List<Integer>) nav.itemsProvider.invoke();
        // Column to move from: the one remembered for this row, unless leaving the first column
        int actual = keyCode == KeyEvent.KEYCODE_DPAD_LEFT && column == 0
                ? 0
                : nav.rowSelections.get(row) != null
                    ? (Integer) nav.rowSelections.get(row)
                    : column;
        GridPosition pos;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                int listSize = 0;
                // A row index outside items counts as a row of 0 cells, which keeps focus where it
                // is.
                listSize = ((Number)(row >= 0 && row < items.size() ? items.get(row) : 0)).intValue();
                if (listSize > 0) {
                    int step = -1;
                    int clamped  = Math.max(0, Math.min(actual, listSize - 1));
                    int moved = Math.max(0, Math.min(clamped + step, listSize - 1));
                    // Left from column 0 leaves the grid through onExit. Otherwise a move that
                    // lands on the same column gives GridStay.
                    pos = (clamped == 0) ? GridExit.INSTANCE : (moved != clamped ? new GridCell(row, moved) : GridStay.INSTANCE);
                } else pos = GridStay.INSTANCE;
            } break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                int listSize = 0;
                listSize = ((Number)(row >= 0 && row < items.size() ? items.get(row) : 0)).intValue();
                if (listSize > 0) {
                    int step = 1;
                    int clamped  = Math.max(0, Math.min(actual, listSize - 1));
                    int moved = Math.max(0, Math.min(clamped + step, listSize - 1));
                    pos = (moved != clamped ? new GridCell(row, moved) : GridStay.INSTANCE);
                } else pos = GridStay.INSTANCE;
            } break;
            case KeyEvent.KEYCODE_DPAD_UP:
                pos = ArchiveQueries.verticalTarget(row, column, items, -1);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                pos = ArchiveQueries.verticalTarget(row, column, items, 1);
                break;
            default:
                return false;
        }
        // Only up and down count as vertical. Those go through the token-based focusWhenReady, and
        // left and right go through restoreFocus.
        nav.handleAction(pos, keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN);
        return true;
    }
}
