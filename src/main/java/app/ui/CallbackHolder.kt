package app.ui

import android.app.Activity
import androidx.activity.OnBackPressedCallback
import java.util.concurrent.CopyOnWriteArrayList

class CallbackHolder(enabled: Boolean) : OnBackPressedCallback(enabled) {
    var callback: (() -> Unit)? = null
    var kind: Int = 0
    var payload: Any? = null
    val listeners = CopyOnWriteArrayList<Any>()

    /**
     * Instances built this way start enabled, with the activity reference as payload.
     */
    constructor(activityRef: androidx.appcompat.app.AppCompatActivity, kind: Int) : this(true) {
        this.kind = kind
        payload = activityRef
    }

    /**
     * Instances built this way are always disabled, with kind fixed at 4.
     */
    constructor(fragmentManager: androidx.fragment.app.FragmentManager) : this(false) {
        kind = 4
        payload = fragmentManager
    }

    /** Back: 2 (PIN) cancels the screen; 3 (player) see RiproduzioneActivity.handleBack; 4 (the fragment manager's, always disabled) does nothing; others close the screen. */
    override fun handleOnBackPressed() {
        when (kind) {
            2 -> {
                val activity = payload as Activity
                activity.setResult(Activity.RESULT_CANCELED)
                activity.finish()
            }
            // 3 (player) closes its panels first, then saves the progress and leaves.
            3 -> (payload as it.sylavan.app.RiproduzioneActivity).handleBack()
            4 -> {}
            else -> (payload as Activity).finish()
        }
    }
}
