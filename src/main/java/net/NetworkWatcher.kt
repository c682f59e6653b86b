package net

import android.net.ConnectivityManager
import android.net.Network
import app.ui.DelayedUiTask
import it.sylavan.app.RiproduzioneActivity

/**
 * Default-network watcher of [RiproduzioneActivity] ([kind] 2): every change of network (a VPN
 * coming up or dropping included) posts the VPN re-check DelayedUiTask(activity, 5), which stops
 * playback and shows the VPN notice when the requirement is no longer met.
 */
class NetworkWatcher(val kind: Int, val activity: RiproduzioneActivity) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) = recheck()

    override fun onLost(network: Network) = recheck()

    private fun recheck() {
        activity.handler.post(DelayedUiTask(activity, 5))
    }
}
