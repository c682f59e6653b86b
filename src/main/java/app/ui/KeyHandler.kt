/*
 * A single key listener whose behaviour is chosen by kind. In each branch target is cast to a
 * different type: sidebar, search screen, home screen, playback screen or detail screen. A target
 * of the wrong type for its kind fails with ClassCastException. Returning true consumes the key,
 * while false lets the default focus navigation handle it.
 */
package app.ui

import android.view.KeyEvent
import android.view.View

class KeyHandler(
    val kind: Int,
    val target: Any,
) : View.OnKeyListener {
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        when (kind) {
            // Any key press resumes the sidebar, but the branch returns false so the key still
            // moves focus normally.
            0 -> {
                val sidebar = target as SidebarController
                if (event.action == KeyEvent.ACTION_DOWN) {
                    sidebar.setPaused(false)
                }
                return false
            }

            1 -> {
                val activity = target as it.sylavan.app.CercaActivity
                // Only a right-arrow press does anything here.
                if (event.action != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
                    return false
                }
                val count = activity.elenco.adapter?.itemCount ?: 0
                if (count > 0) {
                    activity.elenco.scrollToPosition(0)
                    // Scrolling first makes row 0 exist; the task is posted so that it runs after
                    // that scroll has been laid out.
                    activity.elenco.post(SearchFocusTask(activity, 1))
                }
                // The right arrow is consumed even when the list is empty, so default focus search
                // never runs for it.
                return true
            }

            2 -> {
                val activity = target as it.sylavan.app.HomeActivity
                if (event.action != KeyEvent.ACTION_DOWN) {
                    return false
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    // La freccia su viene consumata senza azioni.
                    return true
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // Removing the pending task and posting it again restarts the 8000 ms
                    // countdown from the latest down-arrow press.
                    activity.handler.removeCallbacks(activity.autoAdvanceTask)
                    activity.handler.postDelayed(activity.autoAdvanceTask, 8000L)
                    val navigation = activity.navigation
                    val counts = navigation.itemsProvider() as List<Int>
                    // Picks the first row that has items. Counts [0, 3, 5] give GridCell(1, 0).
                    // All zeros or no rows give GridStay.
                    val firstRowWithItems = counts.indices.firstOrNull { row -> counts[row] > 0 }
                    val target = firstRowWithItems?.let { row -> GridCell(row, 0) }
                        ?: GridStay
                    navigation.handleAction(target, true)
                    return true
                }
                return false
            }

            3 -> {
                val activity = target as it.sylavan.app.RiproduzioneActivity
                if (event.action != KeyEvent.ACTION_DOWN) {
                    return false
                }
                when (keyCode) {
                    // Centre or Enter toggles playback; left and right seek by minus or plus 10000
                    // ms.
                    KeyEvent.KEYCODE_DPAD_CENTER,
                    KeyEvent.KEYCODE_ENTER -> {
                        activity.togglePlayPause()
                        return true
                    }

                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        activity.seekRelative(-10000L)
                        return true
                    }

                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        activity.seekRelative(10000L)
                        return true
                    }

                    else -> return false
                }
            }

            else -> {
                // This branch handles every kind other than 0 to 3.
                val activity = target as it.sylavan.app.SchedaActivity
                if (event.action != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
                    return false
                }
                // When the episode list is hidden or empty, the key is not consumed, so default
                // navigation moves focus instead.
                if (activity.episodesList.visibility != View.VISIBLE || (activity.episodesList.adapter?.itemCount ?: 0) == 0) {
                    return false
                }
                // Focus diretto sul primo episodio.
                val first = activity.episodesList.findViewHolderForAdapterPosition(0)?.itemView
                if (first != null) first.requestFocus()
                else {
                    // Vista non ancora presente: scorre in cima e riprova.
                    activity.episodesList.scrollToPosition(0)
                    activity.episodesList.post(DetailViewTask(activity, 0))
                }
                return true
            }
        }
    }
}
