package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.sylavan.app.R;

import java.util.Collection;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Tracks the selected column per row of a vertical list of horizontal rows and moves focus between
 * their cells.
 */
public final class RowFocusManager {
    /**
     * DPAD left, right, up and down.
     */
    public static final Set NAV_KEYS = kotlin.collections.SetsKt.setOf(new Integer[]{KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN});
    public final RecyclerView recycler;
    public final View fallbackView;
    public final HomeTask itemsProvider;
    public final HomeTask onExit;
    public final HomeTask onPrepare;
    public final int animationDuration;
    /**
     * Maps a row index to the last focused column in that row.
     */
    public final LinkedHashMap rowSelections;
    /**
     * Maps a row index to a counter of horizontal moves. A pending restoreFocus whose counter no
     * longer matches stops.
     */
    public final LinkedHashMap columnCounts;
    public final DecelerateInterpolator interpolator;
    public final int focusOffset;
    public int focusedRow;
    /**
     * Bumped on every vertical move. A pending focusWhenReady holding an older token stops.
     */
    public int focusToken;

    public RowFocusManager(RecyclerView recyclerView, View view, HomeTask provider,
                    HomeTask exit, HomeTask prepare, int duration) {
        recycler = recyclerView;
        fallbackView = view;
        itemsProvider = provider;
        onExit = exit;
        onPrepare = prepare;
        animationDuration = duration;
        rowSelections = new LinkedHashMap();
        columnCounts = new LinkedHashMap();
        // -1 means no row is focused yet.
        focusedRow = -1;
        interpolator = new DecelerateInterpolator();
        focusOffset = recyclerView.getResources().getDimensionPixelOffset(
                R.dimen.riga_offset_fuoco);
    }

    public final void pruneStale() {
        // Drops entries of both maps whose key is not in the set built from itemsProvider's
        // current result.
        Set rows = kotlin.collections.CollectionsKt.toSet(kotlin.collections.CollectionsKt.getIndices((Collection) itemsProvider.invoke()));
        rowSelections.keySet().retainAll(rows);
        columnCounts.keySet().retainAll(rows);
    }

    public final void handleAction(GridPosition action, boolean vertical) {
        // Exit, fallback and stay are matched by equals. Any other type that is not a GridCell
        // throws.
        if (action.equals(GridExit.INSTANCE)) {
            onExit.invoke();
        } else if (action.equals(GridFallback.INSTANCE)) {
            fallbackView.requestFocus();
        } else if (action.equals(GridStay.INSTANCE)) {
            return;
        } else if (action instanceof GridCell) {
            if (vertical) {
                // Each vertical move takes a fresh token, which cancels any earlier vertical
                // retry.
                focusWhenReady(this, ++focusToken, ((GridCell) action).row,
                        ((GridCell) action).column, 0);
            } else {
                GridCell cell = (GridCell) action;
                rowSelections.put(cell.row,
                        cell.column);
                int row = cell.row;
                Integer stored = (Integer) columnCounts.get(row);
                int count = stored != null ? stored : 0;
                // The counter is bumped before restoreFocus runs, so this call passes its check
                // and older retries fail. For example, going from 3 to 4 ends a retry still
                // holding 3.
                columnCounts.put(row, count + 1);
                restoreFocus(this, row, count + 1,
                        cell.column, 0);
            }
        } else {
            throw new kotlin.NoWhenBranchMatchedException();
        }
    }

    /** Scrolls the row to the focus offset and animates the jump. */
    public final void alignRowIntoView(RowViewHolder holder) {
        // The current offset is captured before the reset so the animation starts where the list
        // is drawn.
        float initialTranslation = recycler.getTranslationY();
        recycler.animate().cancel();
        recycler.setTranslationY(0f);
        // delta is the distance of the row's top from focusOffset. For example, top 340 with
        // offset 100 gives a scroll of 240.
        int delta = holder.itemView.getTop() - focusOffset;
        // Within 1 px there is no scroll, and only a leftover translation is animated back to 0.
        if (Math.abs(delta) <= 1) {
            if (Math.abs(initialTranslation) > 1f && animationDuration > 0) {
                recycler.setTranslationY(initialTranslation);
                recycler.animate().translationY(0f)
                        .setInterpolator(interpolator)
                        .setDuration(animationDuration).withLayer().start();
            }
        } else {
            recycler.stopScroll();
            recycler.scrollBy(0, delta);
            if (animationDuration > 0) {
                // The translation is set to +delta so the content appears not to move, then it
                // animates to 0, turning the jump into a slide. For example, scroll 240 and
                // translate 240, then animate to 0.
                recycler.setTranslationY(initialTranslation + delta);
                recycler.animate().translationY(0f)
                        .setInterpolator(interpolator)
                        .setDuration(animationDuration).withLayer().start();
            }
        }
    }

    /** Focuses a cell of another row, retrying until the row and the cell are laid out. */
    public static final void focusWhenReady(
            RowFocusManager manager, int token, int row, int column, int retries) {
        // A newer vertical move has superseded this request.
        if (manager.focusToken != token) return;
        RecyclerView rowRecycler = manager.recycler;
        RecyclerView.ViewHolder rowItem = rowRecycler.findViewHolderForAdapterPosition(row);
        RowViewHolder viewHolder = rowItem instanceof RowViewHolder
                ? (RowViewHolder) rowItem : null;
        if (viewHolder != null) {
            RecyclerView cellRecycler = viewHolder.listView;
            RecyclerView.Adapter cellAdapter = cellRecycler.getAdapter();
            int itemCount = cellAdapter != null ? cellAdapter.getItemCount() : 0;
            // The row has no cells: nothing to focus and no retry.
            if (itemCount == 0) return;
            int target = Math.max(0, Math.min(column, itemCount - 1));
            RecyclerView.ViewHolder cellItem = cellRecycler.findViewHolderForAdapterPosition(target);
            View cellView = cellItem != null ? cellItem.itemView : null;
            if (cellView != null) {
                if (manager.focusToken == token) {
                    manager.focusedRow = row;
                    manager.rowSelections.put(row, target);
                    // The row is aligned only when the cell actually took focus.
                    if (cellView.requestFocus()) {
                        manager.alignRowIntoView(viewHolder);
                    }
                }
                return;
            }
            RecyclerView.LayoutManager layoutManager = cellRecycler.getLayoutManager();
            LinearLayoutManager linearLayout = layoutManager instanceof LinearLayoutManager
                    ? (LinearLayoutManager) layoutManager : null;
            if (linearLayout != null) {
                linearLayout.scrollToPositionWithOffset(target, 0);
            }
            // At most 8 retries, each on a later animation frame. After that the request is
            // dropped.
            if (retries >= 8) return;
            cellRecycler.postOnAnimation(
                    new DeferredRunnable(retries, manager, token, row, column, 2));
        } else {
            // The row is not laid out yet. Scroll it to focusOffset only on the first attempt, and
            // let later attempts just wait.
            if (retries == 0) {
                rowRecycler.stopScroll();
                RecyclerView.LayoutManager layoutManager = rowRecycler.getLayoutManager();
                LinearLayoutManager listManager = layoutManager instanceof LinearLayoutManager
                        ? (LinearLayoutManager) layoutManager : null;
                if (listManager != null) {
                    listManager.scrollToPositionWithOffset(row, manager.focusOffset);
                }
            }
            if (retries >= 8) return;
            rowRecycler.postOnAnimation(
                    new DeferredRunnable(retries, manager, token, row, column, 1));
        }
    }

    /** Focuses a cell of the same row once its view exists, while no newer request was made. */
    public static final void restoreFocus(RowFocusManager manager, int row, int counter, int column, int retries) {
        // counter is the move counter expected in columnCounts and column is the cell. A newer
        // horizontal move changes the counter and ends this request.
        Integer expected = (Integer) manager.columnCounts.get(row);
        if (expected == null || expected.intValue() != counter) return;
        RecyclerView recycler = manager.recycler;
        RecyclerView.ViewHolder rowItem = recycler.findViewHolderForAdapterPosition(row);
        RowViewHolder rowViewHolder = rowItem instanceof RowViewHolder
                ? (RowViewHolder) rowItem : null;
        // Without a row holder the request ends with no retry.
        if (rowViewHolder != null) {
            RecyclerView listView = rowViewHolder.listView;
            RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(column);
            View view = holder != null ? holder.itemView : null;
            if (view != null) {
                view.requestFocus();
                return;
            } else {
                if (retries >= 8)
                    return;
                RecyclerView.LayoutManager itemManager = listView.getLayoutManager();
                LinearLayoutManager linearlayout = itemManager instanceof LinearLayoutManager
                        ? (LinearLayoutManager) itemManager : null;
                if (linearlayout != null){
                    linearlayout.scrollToPositionWithOffset(column, 0);
                }
                listView.postOnAnimation(new DeferredRunnable(retries, manager,
                        row, counter, column, 0));
            }
        }
    }
}
