package network

import android.app.Activity
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import app.ui.DeferredActivityAction
import app.ui.DelayedUiTask
import it.sylavan.app.OraInTvActivity
import it.sylavan.app.RiproduzioneActivity

/**
 * Default-network watcher: every change of network (a VPN coming up or dropping included) posts the
 * VPN re-check of its screen, which stops playback and shows the VPN notice when the requirement is
 * no longer met. [kind] 1 serves [OraInTvActivity] (DeferredActivityAction 3, also on capability
 * changes), any other kind [RiproduzioneActivity] (DelayedUiTask 5).
 */
class NetworkCallback(val kind: Int, val activity: Activity) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) = ricontrolla()

    override fun onLost(network: Network) = ricontrolla()

    override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
        if (kind == 1) ricontrolla()
    }

    private fun ricontrolla() {
        when (kind) {
            1 -> (activity as OraInTvActivity).handler.post(DeferredActivityAction(activity, 3))
            else -> (activity as RiproduzioneActivity).handler.post(DelayedUiTask(activity, 5))
        }
    }
}
