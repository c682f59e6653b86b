package app.ui

import java.util.concurrent.CopyOnWriteArrayList

class CallbackHolder(var enabled: Boolean) {
    var callback: kotlin.jvm.internal.j_2? = null
    var kind: Int = 0
    var payload: Any? = null
    val listeners = CopyOnWriteArrayList<Any>()

    /**
     * Instances built this way start enabled, with the activity reference as payload.
     */
    constructor(activityRef: h.k_2, kind: Int) : this(true) {
        this.kind = kind
        payload = activityRef
    }

    /**
     * Instances built this way are always disabled, with kind fixed at 4.
     */
    constructor(l: v0.l_2) : this(false) {
        kind = 4
        payload = l
    }
}
