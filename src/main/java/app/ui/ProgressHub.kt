package app.ui

import androidx.lifecycle.MutableLiveData
import androidx.appcompat.app.AppCompatActivity
import kotlin.jvm.internal.Ref

object ProgressHub {
    @JvmField
    val updates = MutableLiveData<Marker>()
    /**
     * Volatile because it is written and read on different threads.
     */
    @Volatile var lastProgress = 0

    fun publish(textRes: Int, percent: Int) {
        val state = InProgressState(textRes, percent)
        updates.postValue(state)
    }

    /**
     * The sync ended: lastProgress moves on, so the observers registered with [observe] reload
     * once, and the loading bar shows the end of the load.
     */
    fun publishFinished() {
        lastProgress++
        updates.postValue(FinishedState())
    }

    fun observe(owner: AppCompatActivity, onChange: () -> Unit) {
        val lastId = Ref.IntRef()
        lastId.element = lastProgress
        // Fires only when lastProgress changed since the last delivery. A publish that leaves it
        // unchanged is ignored.
        updates.observe(owner) { _ ->
            // Only react to progress changes made after subscribing
            if (lastProgress != lastId.element) {
                lastId.element = lastProgress
                onChange()
            }
        }
    }
}
