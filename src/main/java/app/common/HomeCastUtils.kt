package app.common

import app.text.DeferredAction
import app.ui.ActionItem
import app.ui.ActivityNavigator
import it.sylavan.app.HomeActivity
import it.sylavan.app.R
import org.json.JSONObject

/** Lavori della home sul thread principale; kind 2 = propone l'aggiornamento letto dal manifest. */
class HomeCastUtils(private val activity: HomeActivity, private val kind: Int, private val payload: Any?) : Runnable {
    override fun run() {
        when (kind) {
            2 -> {
                if (activity.isFinishing || activity.isDestroyed) return
                val manifest = payload as JSONObject
                val version = manifest.optString("versionName", manifest.optInt("versionCode", 0).toString())
                // "Scarica" passa il manifest a DeferredAction 1, che controlla indirizzo e SHA-256
                // e avvia il download.
                ActivityNavigator.showChoiceDialog(
                    activity,
                    activity.getString(R.string.aggiornamento_titolo),
                    activity.getString(R.string.aggiornamento_testo, version, manifest.optString("notes")),
                    listOf(
                        ActionItem(activity.getString(R.string.aggiornamento_scarica), true, { DeferredAction(activity, 1, manifest).invoke() }),
                        ActionItem(activity.getString(R.string.aggiornamento_dopo))
                    ),
                    0,
                    null
                )
            }
        }
    }
}
