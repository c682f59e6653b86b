package app.ui

import androidx.lifecycle.MutableLiveData
import h.k_2
import kotlin.jvm.internal.Ref

object ProgressHub {
    val updates = MutableLiveData<InProgressState>()
    /**
     * Volatile because it is written and read on different threads.
     */
    @Volatile var lastProgress = 0

    fun publish(contentId: Int, ease: Int) {
        val nval = InProgressState(contentId, ease)
        updates.postValue(nval)
    }

    fun observe(owner: k_2, cb: () -> Unit) {
        val lastId = Ref.IntRef()
        lastId.element = lastProgress
        // Fires only when lastProgress changed since the last delivery. A publish that leaves it
        // unchanged is ignored.
        updates.observe(owner) { _ ->
            // Only react to progress changes made after subscribing
            if (lastProgress != lastId.element) {
                lastId.element = lastProgress
                cb()
            }
        }
    }
}
