package app.tasks

import android.window.BackEvent
import kotlin.jvm.internal.Lambda
import app.ui.CallbackHolder

class SelectActiveEntry(val owner: BackDispatcherState, val kind: Int) : Lambda<Unit>(1), (Any?) -> Unit {
    override fun invoke(event: Any?) {
        when (kind) {
            0 -> {
                event as BackEvent
                val state = owner
                // Starting at size makes previous() return the last callback first.
                val list = state.callbacks.listIterator(state.callbacks.size)
                var selectedEntry: CallbackHolder? = null
                while (list.hasPrevious()) {
                    val callback = list.previous() as CallbackHolder
                    // The last enabled callback wins.
                    if (callback.isEnabled) {
                        selectedEntry = callback
                        break
                    }
                }
                // Set to null when no callback is enabled.
                state.inProgressCallback = selectedEntry
            }
            else -> {
                event as BackEvent
                val state = owner
                if (state.inProgressCallback == null) {
                    val iterator = state.callbacks.listIterator(state.callbacks.size)
                    while (iterator.hasPrevious()) {
                        val callback = iterator.previous() as CallbackHolder
                        if (callback.isEnabled) {
                            state.inProgressCallback = callback
                            break
                        }
                    }
                }
            }
        }
    }
}

/** The back dispatcher's state that these lambdas read: its callbacks in order, and the one handling the current gesture. */
class BackDispatcherState(val callbacks: MutableList<Any>, var inProgressCallback: CallbackHolder?)
