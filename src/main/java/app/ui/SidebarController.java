/*
 * Drives a collapsible side menu of seven text items, each paired with a MenuSection. The
 * constructor reads each item's label, derives a one-letter compact label, shows the compact form,
 * wires focus, click and key handlers, and then builds the D-pad focus chain. setExpanded animates
 * the panel between its narrow and wide widths and swaps the labels. setPaused and expandTask
 * decide expansion from the paused flag and from whether an item has focus. applyLock disables
 * every item except home and settings, rebuilds the chain and moves focus off any disabled item.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import it.sylavan.app.R;

import kotlin.Pair;
import kotlin.collections.SetsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class SidebarController {
    /**
     * These are the only sections that stay usable while applyLock(true) is in force.
     */
    public static final Set<MenuSection> HOME_AND_SETTINGS = SetsKt.setOf(
            new MenuSection[]{MenuSection.HOME, MenuSection.IMPOSTAZIONI});
    public final int collapsedWidth;
    /**
     * Index-aligned with items and labels: entry i is the first character of trimmed label i, or
     * empty when that label is blank.
     */
    public final ArrayList<String> compactLabels;
    public final int expandedWidth;
    public final Handler handler;
    public final Runnable expandTask;
    public final List<Pair> items;
    public final ArrayList<String> labels;
    public final androidx.appcompat.app.AppCompatActivity owner;
    public final View panel;
    /**
     * While true, the panel stays collapsed even if an item has focus. It changes only through
     * setPaused, so the width is re-evaluated each time it flips.
     */
    public boolean paused;
    public final MenuSection selected;
    /**
     * Id of the view that DPAD_RIGHT reaches from any item; -1 keeps focus on the item itself.
     */
    public int rightFocusId;
    /**
     * The running or most recent width animation, kept so that setExpanded can cancel it before
     * starting another.
     */
    public ValueAnimator widthAnimator;

    public SidebarController(androidx.appcompat.app.AppCompatActivity owner, MenuSection selected, int rightFocusId) {
        this.owner = owner;
        this.selected = selected;
        this.rightFocusId = rightFocusId;
        View panel = owner.findViewById(R.id.laterale);
        // Calling getClass() on a null reference throws NullPointerException, so a layout without
        // the laterale id fails here rather than later.
        panel.getClass();
        this.panel = panel;

        final int count = 7;
        final Pair[] items = new Pair[count];
        View resolvedHome = owner.findViewById(R.id.lat_home);
        Pair home = new Pair(resolvedHome, MenuSection.HOME);
        items[0] = home;

        View resolvedLive = owner.findViewById(R.id.lat_diretta);
        Pair live = new Pair(resolvedLive, MenuSection.DIRETTA);
        items[1] = live;

        View resolvedFilm = owner.findViewById(R.id.lat_film);
        Pair film = new Pair(resolvedFilm, MenuSection.FILM);
        items[2] = film;

        View resolvedSeries = owner.findViewById(R.id.lat_serie);
        Pair series = new Pair(resolvedSeries, MenuSection.SERIE);
        items[3] = series;

        View resolvedFavorites = owner.findViewById(R.id.lat_preferiti);
        Pair favorites = new Pair(resolvedFavorites, MenuSection.PREFERITI);
        items[4] = favorites;

        View resolvedSearch = owner.findViewById(R.id.lat_cerca);
        Pair search = new Pair(resolvedSearch, MenuSection.CERCA);
        items[5] = search;

        View resolvedSettings = owner.findViewById(R.id.lat_impostazioni);
        Pair settings = new Pair(resolvedSettings, MenuSection.IMPOSTAZIONI);
        items[6] = settings;

        // This order fixes the item indexes used by labels, compactLabels and the focus chain, and
        // makes home index 0.
        this.items = Arrays.asList(items);
        List<Pair> all = this.items;
        int collectionSize = all.size();
        ArrayList names = new ArrayList(collectionSize);
        for (Pair holder : all) {
            Object view = holder.getFirst();
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            String string = text.toString();
            names.add(string);
        }
        this.labels = names;
        Iterable labelsIterable = this.labels;
        int labelSize = this.labels.size();
        ArrayList initials = new ArrayList(labelSize);
        int labelCount = this.labels.size();
        for (int i = 0; i < labelCount; i++) {
            Object label = this.labels.get(i);
            String trimmed = ((String) label).trim();
            // A label of "  Film " trims to "Film" and yields "F". A blank label yields an empty
            // string because min(1, 0) is 0.
            initials.add(trimmed.substring(0, Math.min(1, trimmed.length())));
        }
        this.compactLabels = initials;
        // Both widths are dp values converted to pixels and truncated. At density 2.0 the panel is
        // 112 px collapsed and 420 px expanded; at 1.5 it is 84 and 315.
        this.collapsedWidth = (int) (56 * this.owner.getResources().getDisplayMetrics().density);
        this.expandedWidth = (int) (210 * this.owner.getResources().getDisplayMetrics().density);
        Handler handler = new Handler(Looper.getMainLooper());
        this.handler = handler;
        // When run, expands the panel only if it is not paused and some item holds focus;
        // otherwise it collapses the panel.
        this.expandTask = () -> setExpanded(!this.paused && hasFocusedItem());
        Iterator iterator = this.items.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            Pair next = (Pair) iterator.next();
            int oldIndex = index;
            index = oldIndex + 1;
            if (oldIndex < 0) {
                kotlin.collections.CollectionsKt.throwIndexOverflow();
                throw null;
            }
            Object view = next.getFirst();
            TextView labelView = (TextView) view;
            CharSequence compactLabel = (CharSequence) this.compactLabels.get(oldIndex);
            // Items start compact: centred with no padding.
            labelView.setText(compactLabel);
            labelView.setGravity(Gravity.CENTER);
            labelView.setPadding(0, 0, 0, 0);
        }
        for (Pair holder : this.items) {
            Object section = holder.getSecond();
            Object view = holder.getFirst();
            TextView labelView = (TextView) view;
            MenuSection menuSection = (MenuSection) section;
            // Only the item whose section equals selected starts out selected, and NESSUNA matches
            // none of the seven.
            labelView.setSelected(menuSection == selected);
            labelView.setOnFocusChangeListener(new FocusListener(0, this));
            labelView.setOnClickListener(new ClickDispatcher(this, 0, menuSection));
        }
        // Called last so the chain is built from the items' initial focusable state.
        updateFocusOrder();
    }

    public final void attachKeyListener(View view) {
        attachKeyListener(this, view, null, 0);
    }

    public final void attachKeyListener(View view, View.OnKeyListener listener) {
        attachKeyListener(this, view, listener, 0);
    }

    public static void attachKeyListener(SidebarController sidebar, View view, View.OnKeyListener listener,
                                         int flags) {
        // Bit 4 of flags discards the supplied listener. Both public overloads pass 0, so they
        // keep it, and the one-argument form passes null.
        View.OnKeyListener interceptor = ((flags & 4) != 0) ? null : listener;
        sidebar.getClass();
        view.getClass();
        KeyNavigationListener keyNavigationListener = new KeyNavigationListener(0, interceptor, sidebar, true);
        // This replaces any key listener the view already had.
        view.setOnKeyListener(keyNavigationListener);
    }

    /**
     * Stops at the first item whose hasFocus is true, which holds when that item or a view inside
     * it has focus.
     */
    public final boolean hasFocusedItem() {
        List<Pair> list = this.items;
        if (list != null && list.isEmpty()) {
            return false;
        }
        Iterator iterator = list.iterator();
        boolean hasFocus = false;
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            Object next = iterator.next();
            Object view = ((Pair) next).getFirst();
            View textView = (TextView) view;
            if (((TextView) textView).hasFocus()) {
                hasFocus = true;
                break;
            }
        }
        return hasFocus;
    }

    public final void setExpanded(boolean expanded) {
        View view = this.panel;
        android.view.ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        int currentWidth = layoutParams.width;
        int targetWidth = expanded ? this.expandedWidth : this.collapsedWidth;
        // Does nothing when the layout width already equals the target and no width animation
        // is under way, leaving labels and background untouched.
        if (currentWidth == targetWidth && (this.widthAnimator == null || !this.widthAnimator.isStarted())) {
            return;
        }
        // The panel background switches to match the target state before the width animation
        // begins.
        int background = expanded ? R.drawable.velo_laterale_aperto : R.drawable.velo_laterale;
        view.setBackgroundResource(background);
        Iterator iterator = this.items.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            Object next = iterator.next();
            int j = i;
            i = j + 1;
            if (j < 0) {
                kotlin.collections.CollectionsKt.throwIndexOverflow();
                throw null;
            }
            Object view1 = ((Pair) next).getFirst();
            TextView labelView = (TextView) view1;
            // Label j is read at the same index as item j, so the three lists must keep the same
            // length and order.
            List<?> labels = expanded ? this.labels : this.compactLabels;
            Object label = labels.get(j);
            labelView.setText((CharSequence) label);
            // Expanded labels are vertically centred with 10 dp left padding; compact
            // ones are centred with none.
            labelView.setGravity(expanded ? Gravity.CENTER_VERTICAL : Gravity.CENTER);
            int padding = 10;
            // At density 2.0 the 10 dp padding becomes 20 px. Expanded labels get it on the left,
            // and compact labels get none.
            int paddingPx = (int) (padding * owner.getResources().getDisplayMetrics().density);
            int padValue = expanded ? paddingPx : 0;
            labelView.setPadding(padValue, 0, 0, 0);
        }
        ValueAnimator previous = this.widthAnimator;
        if (previous != null) {
            // Cancelling the previous animation stops its update listener from writing stale
            // widths over the new animation.
            previous.cancel();
        }
        // Starting from the current layout width lets a reversal midway carry on from where the
        // panel stands. At density 2.0, a collapse stopped at 200 px and then expanded animates
        // from 200 to 420.
        int[] widthValues = new int[]{currentWidth, targetWidth};
        ValueAnimator animator = ValueAnimator.ofInt(widthValues);
        long duration = 150;
        animator = animator.setDuration(duration);
        // Each frame writes the width into the panel's layout params and calls requestLayout;
        // without that call the new width would not be laid out.
        ValueAnimator.AnimatorUpdateListener listener = animation -> { panel.getLayoutParams().width = (Integer) animation.getAnimatedValue(); panel.requestLayout(); };
        animator.addUpdateListener(listener);
        animator.start();
        this.widthAnimator = animator;
    }

    public final void applyLock(boolean locked) {
        List entries = this.items;
        Iterator iterator = entries.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            Object focusable = ((Pair) next).getSecond();
            Object view = ((Pair) next).getFirst();
            TextView labelView = (TextView) view;
            // When unlocked, every item is enabled. When locked, only home and settings stay
            // focusable and enabled, and the rest are dimmed to 35% opacity.
            boolean enabled = !locked || HOME_AND_SETTINGS.contains(focusable);
            labelView.setFocusable(enabled);
            labelView.setEnabled(enabled);
            labelView.setAlpha(enabled ? 1.0F : 0.35F);
        }
        // The chain is rebuilt after the focusable flags change, so disabled items drop out of the
        // up/down links.
        updateFocusOrder();
        if (entries != null && entries.isEmpty()) {
            return;
        }
        Iterator iterator2 = entries.iterator();
        while (iterator2.hasNext()) {
            Object item = iterator2.next();
            // If an item that is no longer focusable still holds focus, focus moves to the current
            // item; the check stops at the first such item.
            if (!((TextView) ((Pair) item).getFirst()).isFocusable() && ((TextView) ((Pair) item).getFirst()).hasFocus()) {
                focusCurrentItem();
                return;
            }
        }
    }

    public final void focusCurrentItem() {
        // Unpausing happens before focus is requested, so expansion is first judged from where
        // focus stood at that moment.
        setPaused(false);
        Pair current = null;
        List entries = this.items;
        Iterator iterator = entries.iterator();
        Pair item = null;
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            Pair next = (Pair) iterator.next();
            Object section = next.getSecond();
            // Prefers the item of the selected section, but only while that item is focusable.
            if (section == selected) {
                Object view = next.getFirst();
                TextView textView = (TextView) view;
                if (((TextView) textView).isFocusable()) {
                    item = next;
                    break;
                }
            }
        }
        // Falls back to the first focusable item, then to the first entry when none is focusable.
        if (item == null) {
            for (Pair item2 : (Iterable<Pair>) entries) {
                if (((TextView) item2.getFirst()).isFocusable()) {
                    current = item2;
                    break;
                }
            }
            item = current;
            if (item == null) {
                // When no item is focusable, the first entry, home, receives the focus request.
                item = (Pair) entries.get(0);
            }
        }
        ((TextView) item.getFirst()).requestFocus();
    }

    public final void setPaused(boolean paused) {
        // A repeated call with the same value does nothing, so the width is not re-evaluated.
        if (this.paused == paused) {
            return;
        }
        this.paused = paused;
        // Unpausing expands the panel only if an item already has focus, and pausing always
        // collapses it.
        boolean canExpand = !paused && hasFocusedItem();
        setExpanded(canExpand);
    }

    /**
     * Links the focusable items in list order for D-pad moves; unfocusable items are skipped and
     * keep whatever next-focus ids they already had. With only home and settings focusable, home's
     * up is home and its down is settings, while settings' up is home and its down is settings.
     */
    public final void updateFocusOrder() {
        List<Pair> entries = this.items;
        ArrayList views = new ArrayList();
        for (Object next : entries) {
            Object view = ((Pair) next).getFirst();
            View textView = (TextView) view;
            boolean focusable = ((TextView) textView).isFocusable();
            if (focusable) {
                views.add(next);
            }
        }
        Iterable views1 = views;
        int views1Size = views.size();
        ArrayList focusableItems = new ArrayList(views1Size);
        for (Pair holder : (Iterable<Pair>) views1) {
            Object view = holder.getFirst();
            View textView = (TextView) view;
            focusableItems.add(textView);
        }
        List focusableItems2 = focusableItems;
        int focusableIndex = 0;
        for (View view : (Iterable<View>) focusableItems2) {
            int index = focusableIndex;
            focusableIndex = index + 1;
            if (index < 0) {
                kotlin.collections.CollectionsKt.throwIndexOverflow();
                throw null;
            }
            View textView = view;
            int prevIndex = index;
            prevIndex = prevIndex - 1;
            int count = 0;
            // The first item's up target is clamped to index 0, which is the item itself, so UP at
            // the top stays put.
            if (prevIndex < 0) {
                prevIndex = count;
            }
            int prevId = ((TextView) focusableItems2.get(prevIndex)).getId();
            textView.setNextFocusUpId(prevId);
            int nextIndex = focusableIndex;
            int listSize = focusableItems2.size();
            int lastIndex = -1;
            int nextId;
            // nextIndex already points at the following position. Past the end it is clamped to
            // the last index, so DOWN at the bottom stays put.
            if (nextIndex <= listSize + lastIndex) {
                nextId = nextIndex;
            } else {
                nextId = listSize + lastIndex;
            }
            int nextId2 = ((TextView) focusableItems2.get(nextId)).getId();
            textView.setNextFocusDownId(nextId2);
            int rightId = rightFocusId;
            // A rightFocusId of -1 makes right point back at the item itself.
            rightId = (rightId == -1) ? textView.getId() : rightId;
            textView.setNextFocusRightId(rightId);
            int viewId = textView.getId();
            // Left always points at the item itself, so focus search cannot carry focus out of the
            // sidebar to the left.
            textView.setNextFocusLeftId(viewId);
            KeyHandler handler = new KeyHandler(0, this);
            // Each call installs a fresh KeyHandler, replacing any earlier key listener on the
            // item.
            textView.setOnKeyListener(handler);
        }
    }
}
