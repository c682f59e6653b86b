/*
 * Routes clicks in the welcome guide to BenvenutoActivity using the action code fixed at
 * construction. Codes 2 to 7 each set one of three toggles and refresh the buttons. Code 0 shows
 * page 2 and code 1 completes the guide. Code 8 saves the toggles to the activity's preferences
 * and then opens the credentials screen. Any other code goes back to page 1.
 */
package app.ui

import android.content.Intent
import it.sylavan.app.BenvenutoActivity
import it.sylavan.app.CredenzialiActivity
import java.util.Locale

class BenvenutoClickHandler(
    private val activity: BenvenutoActivity,
    private val action: Int
) : android.view.View.OnClickListener {

    override fun onClick(v: android.view.View) {
        when (action) {
            0 -> activity.showPage(2)
            1 -> activity.completeGuide()
            2 -> { activity.singleLanguageMode = false
                activity.refreshButtonStates()}
            3 -> { activity.singleLanguageMode = true
                activity.refreshButtonStates()}
            4 -> { activity.vpnRequired = false
                activity.refreshButtonStates()}
            5 -> { activity.vpnRequired = true
                activity.refreshButtonStates()}
            6 -> { activity.keepDuplicates = true
                activity.refreshButtonStates()}
            7 -> { activity.keepDuplicates = false
                activity.refreshButtonStates()}
            8 -> {
                // Each toggle is written with its own apply() edit before the credentials screen
                // is started.
                activity.store.prefs.edit().putBoolean("solo_italiano", activity.singleLanguageMode).apply()
                if (activity.singleLanguageMode) {
                    val corrente = LocaleUtils.getAppLocaleTag()
                    // The content language comes from the app locale tag, or from the device
                    // language when that tag is empty. It is normalized again before it is stored.
                    val lingua = LocaleUtils.normalizeLanguage(
                        corrente.ifEmpty { Locale.getDefault().language })
                    activity.store.prefs.edit().putString("lingua_contenuti", LocaleUtils.normalizeLanguage(lingua)).apply()
                }
                activity.store.prefs.edit().putBoolean("unisci_doppioni", activity.keepDuplicates).apply()
                activity.store.prefs.edit().putBoolean("vpn_obbligatoria", activity.vpnRequired).apply()
                // The result comes back to the activity under RICHIESTA_CREDENZIALI, and the
                // in_guida extra is set to true for this launch.
                activity.startActivityForResult(Intent(activity, CredenzialiActivity::class.java)
                    .putExtra("in_guida", true), BenvenutoActivity.RICHIESTA_CREDENZIALI)
            }

            else -> activity.showPage(1)
        }

    }
}
