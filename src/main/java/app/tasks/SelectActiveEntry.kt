package app.tasks

import android.window.BackEvent
import kotlin.jvm.internal.Lambda
import app.ui.CallbackHolder

class SelectActiveEntry(val owner: PlaylistState, val kind: Int) : Lambda<Unit>(1), (Any?) -> Unit {
    override fun invoke(event: Any?) {
        when (kind) {
            0 -> {
                event as BackEvent
                val state = owner
                // Starting at size makes previous() return the last track first.
                val list = state.tracks.listIterator(state.tracks.size)
                var selectedEntry: CallbackHolder? = null
                while (list.hasPrevious()) {
                    val callback = list.previous() as CallbackHolder
                    // The last enabled track wins.
                    if (callback.isEnabled) {
                        selectedEntry = callback
                        break
                    }
                }
                // Set to null when no track is enabled.
                state.selected = selectedEntry
            }
            else -> {
                event as BackEvent
                val state = owner
                if (state.selected == null) {
                    val iterator = state.tracks.listIterator(state.tracks.size)
                    while (iterator.hasPrevious()) {
                        val callback = iterator.previous() as CallbackHolder
                        if (callback.isEnabled) {
                            state.selected = callback
                            break
                        }
                    }
                }
            }
        }
    }
}

/** The back dispatcher's state that these lambdas read: its callbacks in order, and the one handling the current gesture. */
class PlaylistState(val tracks: MutableList<Any>, var selected: CallbackHolder?)
