package network

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import app.ui.DeferredActivityAction
import it.sylavan.app.OraInTvActivity

/**
 * Default-network watcher of [OraInTvActivity] ([kind] 1): every change of network (a VPN coming
 * up or dropping included) posts the VPN re-check DeferredActivityAction(activity, 3) to the main
 * thread, which stops playback and shows the VPN notice when the requirement is no longer met.
 */
class NetworkCallback(val kind: Int, val activity: OraInTvActivity) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) = ricontrolla()

    override fun onLost(network: Network) = ricontrolla()

    override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) = ricontrolla()

    private fun ricontrolla() {
        activity.handler.post(DeferredActivityAction(activity, 3))
    }
}
