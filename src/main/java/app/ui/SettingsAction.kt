/*
 * A settings action chosen by an integer code. Each code starts a screen, flips or cycles a stored
 * preference, offers the PIN dialog, or starts a content update. Preference writes use apply(),
 * which updates memory at once and disk later. Each such write is followed by reloadList so the
 * list shows the new value, and some codes also show a toast.
 */
package app.ui

import android.content.Intent
import app.util.AppUtils
import it.sylavan.app.App
import it.sylavan.app.ControlloActivity
import it.sylavan.app.CredenzialiActivity
import it.sylavan.app.ImpostazioniActivity
import it.sylavan.app.InformazioniActivity
import it.sylavan.app.LinguaActivity
import it.sylavan.app.PinActivity
import it.sylavan.app.R
import it.sylavan.app.ServiziActivity
import kotlinx.coroutines.launch

class SettingsAction(private val activity: ImpostazioniActivity, private val action: Int) : () -> Unit {
    override fun invoke() { when (action) {
            0 -> { activity.startActivity(Intent(activity, PinActivity::class.java).putExtra("modifica", true)) }
            1 -> { activity.startActivity(Intent(activity, PinActivity::class.java).putExtra("rimuovi", true)) }
            2 -> { activity.startActivity(Intent(activity, LinguaActivity::class.java)) }
            // Each preference change is followed by reloadList so the new value takes effect.
            3 -> { activity.repository.prefs.edit().putBoolean("unisci_doppioni", !activity.repository.isMergingDuplicates()).apply(); activity.reloadList() }
            // An unset key counts as true, so the first toggle stores false.
            4 -> { activity.repository.prefs.edit().putBoolean("cambio_fonte_auto", !activity.repository.prefs.getBoolean("cambio_fonte_auto", true)).apply(); activity.reloadList() }
            // An unknown current language maps to index 0, so the next one is index 1. Otherwise
            // the index wraps: with 3 languages, index 2 gives (2 + 1) % 3 = 0.
            5 -> { val languages = LocaleUtils.SUPPORTED_LANGUAGES; var next = languages[(languages.indexOf(activity.repository.getContentLanguage()).takeIf { it >= 0 } ?: 0).plus(1) % languages.size]
                activity.repository.prefs.edit().putString("lingua_contenuti", LocaleUtils.normalizeLanguage(next as String)).apply(); activity.reloadList() }
            6 -> activity.startActivity(Intent(activity, ControlloActivity::class.java))
            // The change/remove dialog appears only when both hash and salt are stored; otherwise
            // PinActivity opens directly in change mode.
            7 -> { if (activity.repository.getCategoryPinHash().isNotEmpty() && activity.repository.getCategoryPinSalt().isNotEmpty())
                    ActivityNavigator.showChoiceDialog(activity, activity.getString(R.string.gestisci_pin), activity.getString(R.string.impostazioni_pin_cambia), listOf(
                        ActionItem(activity.getString(R.string.cambia_pin), true, SettingsAction(activity, 0)),
                        ActionItem(activity.getString(R.string.rimuovi_pin), action = SettingsAction(activity, 1)),
                        ActionItem(activity.getString(R.string.annulla))), 0, null)
                else activity.startActivity(Intent(activity, PinActivity::class.java).putExtra("modifica", true)) }
            // An unset key counts as true.
            8 -> { activity.repository.prefs.edit().putBoolean("riprendi_ultimo", !activity.repository.prefs.getBoolean("riprendi_ultimo", true)).apply(); activity.reloadList() }
            9 -> activity.startActivity(Intent(activity, CredenzialiActivity::class.java))
            10 -> activity.startActivity(Intent(activity, ServiziActivity::class.java))
            // The stored last channel is reset to 0, and the toast reports the default home.
            11 -> { activity.repository.prefs.edit().putInt("ultimo_canale", 0).apply(); activity.showToast(activity.getString(R.string.impostazioni_home_predefinita)); activity.reloadList() }
            // syncStarted is set here and cleared when the update reports its result (ActivityCoroutineBlock case 6).
            12 -> if (!activity.syncStarted) {
                // The flag is set before launching, so a repeated tap while the update runs does
                // nothing.
                activity.syncStarted = true
                activity.reloadList()
                activity.showToast(activity.getString(R.string.impostazioni_aggiornamento_avviato))
                App.scope.launch { ContentUpdateTask(activity)() }
            }
            13 -> activity.startActivity(Intent(activity, InformazioniActivity::class.java))
            // An unset key counts as false.
            14 -> { activity.repository.prefs.edit().putBoolean("vpn_obbligatoria", !activity.repository.prefs.getBoolean("vpn_obbligatoria", false)).apply(); activity.reloadList() }
            // The toast appears only when launchVpnApp returns false.
            15 -> { if (!AppUtils.launchVpnApp(activity, activity.repository)) activity.showToast(activity.getString(R.string.impostazioni_vpn_non_apre)) }
            else -> { val vpnApps = AppUtils.listVpnServices(activity)
                if (vpnApps.isEmpty()) activity.showToast(activity.getString(R.string.impostazioni_vpn_assente)) else {
                    // An unmatched current package gives -1 + 1 = 0, the first app, and mod wraps
                    // the end: with 3 apps, index 2 goes to 0.
                    val current = AppUtils.findVpnPackage(activity, activity.repository); val nextIndex = (vpnApps.indexOfFirst { it.packageName == current } + 1).mod(vpnApps.size)
                    vpnApps[nextIndex].let { next -> activity.repository.prefs.edit().putString("app_vpn", next.packageName).apply(); activity.showToast(next.appName); activity.reloadList() }
                }
            }
        }
    }
}
