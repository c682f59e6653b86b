package app.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.iptv.provider.IptvProviderClient
import app.text.DeferredAction
import app.ui.BackgroundTask
import app.ui.InstalledApp
import app.ui.SettingsStore
import it.sylavan.app.R

/** App helpers: the VPN app the user picked among the installed VPN services. */
object AppUtils {

    /** Installed apps that offer a VPN service (android.net.VpnService), sorted by name. */
    @JvmStatic
    fun listVpnServices(context: Context): List<InstalledApp> {
        val pm = context.packageManager
        return pm.queryIntentServices(Intent("android.net.VpnService"), PackageManager.GET_META_DATA)
            .map { it.serviceInfo.packageName }
            .distinct()
            .filter { it != context.packageName }
            .map { pkg ->
                val label = try { pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString() } catch (e: Exception) { pkg }
                InstalledApp(pkg, label)
            }
            .sortedBy { it.appName.lowercase() }
    }

    /** The chosen VPN app ("app_vpn") if still installed, otherwise the first VPN app found, or null. */
    @JvmStatic
    fun findVpnPackage(context: Context, store: SettingsStore): String? {
        val apps = listVpnServices(context)
        val chosen = store.prefs.getString("app_vpn", "").orEmpty()
        return apps.firstOrNull { it.packageName == chosen }?.packageName ?: apps.firstOrNull()?.packageName
    }

    /** Opens the VPN app; false when there is none or it has no launcher entry. */
    @JvmStatic
    fun launchVpnApp(context: Context, store: SettingsStore): Boolean {
        val pkg = findVpnPackage(context, store) ?: return false
        val pm = context.packageManager
        val intent = pm.getLeanbackLaunchIntentForPackage(pkg) ?: pm.getLaunchIntentForPackage(pkg) ?: return false
        return try {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            true
        } catch (e: Exception) {
            false
        }
    }

    /** True when the VPN is not required ("vpn_obbligatoria"), or when a VPN network is up. */
    @JvmStatic
    fun isVpnRequirementMet(context: Context, store: SettingsStore): Boolean {
        if (!store.prefs.getBoolean("vpn_obbligatoria", false)) return true
        val cm = context.getSystemService(ConnectivityManager::class.java) ?: return false
        @Suppress("DEPRECATION")
        return cm.allNetworks.any { cm.getNetworkCapabilities(it)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true }
    }

    /** Text of the "VPN off" notice. */
    @JvmStatic
    fun vpnMessage(context: Context): String = context.getString(R.string.vpn_non_attiva)

    /** Buttons of the "VPN off" notice: open the VPN app, retry, go on without the VPN. */
    @JvmStatic
    fun vpnActions(activity: androidx.appcompat.app.AppCompatActivity, store: SettingsStore, panel: IptvProviderClient,
                   retry: () -> Any?): List<Pair<String, () -> Any?>> = listOf(
        Pair(activity.getString(R.string.vpn_apri), BackgroundTask(activity, store, panel, 2)),
        Pair(activity.getString(R.string.vpn_riprova), retry),
        Pair(activity.getString(R.string.vpn_continua_senza), { DeferredAction(store, 4, retry).invoke() })
    )
}
