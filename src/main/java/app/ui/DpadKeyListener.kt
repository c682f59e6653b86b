/*
 * Turns D-pad presses on RecyclerView rows into focus or selection moves. Each listener acts only
 * on ACTION_DOWN; key-up and other actions return false and pass on. The two adapter-bound
 * listeners read bindingAdapterPosition and consume the key while it is NO_POSITION, then hand pos
 * ± 1 to MultiTypeAdapter, leaving range checks to it. RowKeyListener chooses among the three
 * listeners by kind.
 */
package app.ui

import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder as RowHolder
import app.ui.CategoryViewHolder as EntryHolder
import it.sylavan.app.SchedaActivity
import kotlin.math.abs

/**
 * Up and down ask the adapter to focus the neighbouring row, passing the list size; left and right
 * are consumed so the default focus search never moves sideways.
 */
class DpadKeyListener(val holder: RowHolder, val adapter: MultiTypeAdapter) : View.OnKeyListener {

    override fun onKey(v: View?, keyCode: Int, e: KeyEvent): Boolean {
        val items = adapter.items
        return when (e.action) {
            KeyEvent.ACTION_DOWN -> {
                val pos = holder.bindingAdapterPosition
                if (pos == RecyclerView.NO_POSITION) return true
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        adapter.focusPosition(pos - 1, items.size)
                        true
                    }

                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        adapter.focusPosition(pos + 1, items.size)
                        true
                    }

                    KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> true
                    else -> false
                }
            }

            else -> false
        }
    }
}

/**
 * Left sends focus to the holder's container, right is swallowed, and up and down select the
 * neighbouring entry with the flag true, where ElencoKeyListener passes false.
 */
class CategoryKeyListener(
    val holder: EntryHolder,
    val adapter: MultiTypeAdapter
) : View.OnKeyListener {
    override fun onKey(v: View?, keyCode: Int, e: KeyEvent): Boolean {
        return when (e.action) {
            KeyEvent.ACTION_DOWN -> {
                val pos = holder.bindingAdapterPosition
                if (pos == RecyclerView.NO_POSITION) return true
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        holder.container.requestFocus()
                        true
                    }

                    KeyEvent.KEYCODE_DPAD_RIGHT -> true
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        adapter.scrollAndSelect(pos + 1, true)
                        true
                    }

                    KeyEvent.KEYCODE_DPAD_UP -> {
                        adapter.scrollAndSelect(pos - 1, true)
                        true
                    }

                    else -> false
                }
            }

            else -> false
        }
    }
}

/**
 * Moves focus from an episode card to a button above it, the side menu, or a neighbouring card.
 */
class EpisodeKeyListener(
    val activity: SchedaActivity,
    val holder: EpisodeHolder
) : View.OnKeyListener {

    override fun onKey(v: View?, keyCode: Int, e: KeyEvent): Boolean {
        return when (e.action) {
            KeyEvent.ACTION_DOWN -> when (keyCode) {
                KeyEvent.KEYCODE_DPAD_UP -> {
                    // Clearing pendingFocusIndex here lets a later left press on the first card
                    // open the side menu.
                    activity.pendingFocusIndex = -1
                    // Focus the visible button whose horizontal centre is closest to this item
                    val location = IntArray(2)
                    val current = holder
                    current.itemView.getLocationOnScreen(location)
                    // Example: an item at screen x 100 and 300 px wide gives cx 250; a button at x
                    // 200 and 100 px wide gives ox 250, distance 0, so it wins.
                    val cx = location[0] + current.itemView.width / 2

                    val candidates = listOf(
                        activity.watchButton,
                        activity.seasonSelector,
                        activity.favoriteButton
                    ).filter { it.visibility == View.VISIBLE && it.isFocusable }

                    // location is reused for each candidate, since cx is already computed. With no
                    // visible focusable button, best is null and the key is still consumed.
                    val best = candidates.minByOrNull {
                        it.getLocationOnScreen(location)
                        val ox = location[0] + it.width / 2
                        abs(cx - ox)
                    }
                    best?.requestFocus()
                    return true
                }

                // Down is consumed, keeping focus on the card row.
                KeyEvent.KEYCODE_DPAD_DOWN -> true

                KeyEvent.KEYCODE_DPAD_LEFT ->  {
                    // Only the first card with no pending focus index hands focus to the side
                    // menu; otherwise focus steps one card back.
                    if (holder.bindingAdapterPosition == 0 && activity.pendingFocusIndex == -1) {
                        activity.sideMenu.focusCurrentItem()
                    } else activity.moveEpisodeFocus(current = holder, -1)
                    true
                }

                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    activity.moveEpisodeFocus(current = holder, +1)
                    true
                }

                else -> false
            }
            else -> false
        }
    }
}

/**
 * The adapter's row key listeners by kind: 0 a restore row (holder, adapter), 1 a category's hide
 * button (holder, adapter), 2 an episode card (activity, holder).
 */
fun RowKeyListener(first: Any, kind: Int, second: Any): View.OnKeyListener = when (kind) {
    // Each cast throws ClassCastException when the arguments do not match the kind; every kind
    // other than 0 and 1 builds an EpisodeKeyListener with the argument order reversed.
    0 -> DpadKeyListener(first as RowHolder, second as MultiTypeAdapter)
    1 -> CategoryKeyListener(first as EntryHolder, second as MultiTypeAdapter)
    else -> EpisodeKeyListener(first as SchedaActivity, second as EpisodeHolder)
}
