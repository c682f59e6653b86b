/*
 * Wraps one of several HomeActivity actions as a no-argument function chosen by taskId, so it can
 * be handed around as a callback that returns a result. Depending on the id, it checks an update
 * manifest over the network, or returns the favourite keys or per-row element counts. Other ids
 * open the credentials or settings screen, call AppUtils.launchVpnApp, refocus the side menu,
 * reschedule the auto-advance task, or start a refresh and sync.
 */
package app.ui

import android.content.Intent
import app.common.HomeCastUtils
import app.util.AppUtils
import it.sylavan.app.CredenzialiActivity
import it.sylavan.app.HomeActivity
import it.sylavan.app.ImpostazioniActivity
import org.json.JSONObject

class HomeTask(
    private val activity: HomeActivity,
    private val taskId: Int
) : () -> Any? {

    override fun invoke(): Any? {
        return when (taskId) {
            // Task 0 makes a blocking network call, so it must run off the main thread; any update
            // notice is posted back with runOnUiThread.
            0 -> {
                checkForUpdate()
            }
            1 -> {
                activity.favoriteKeys
            }
            2 -> {
                // startActivity returns Unit, so this branch and task 4 yield Unit.
                val intent = Intent(activity, CredenzialiActivity::class.java)
                activity.startActivity(intent)
            }
            3 -> {
                AppUtils.launchVpnApp(activity, activity.storage)
                Unit
            }
            4 -> {
                val intent = Intent(activity, ImpostazioniActivity::class.java)
                activity.startActivity(intent)
            }
            5 -> {
                // Uses the live adapter's rows when one exists, otherwise the activity's last row
                // list. The result is one element count per row: rows of 10 and 4 give [10, 4].
                val rowsAdapter = activity.rowsAdapter
                if (rowsAdapter != null) {
                    rowsAdapter.rows.map { row -> row.elementi.size }
                } else {
                    activity.lastRows.map { row -> row.elementi.size }
                }
            }
            6 -> {
                activity.sideMenu.focusCurrentItem()
                Unit
            }
            7 -> {
                val handler = activity.handler
                val task = activity.autoAdvanceTask
                // Removing first keeps a single pending auto-advance, so each call restarts the
                // 8-second delay instead of queuing another.
                handler.removeCallbacks(task)
                handler.postDelayed(task, 8000L)
                Unit
            }
            else -> {
                // A refresh is requested only when no rows are held, while startSyncIfNeeded runs
                // in both cases.
                if (activity.lastRows.isEmpty()) {
                    activity.refreshWhenVisible()
                }
                activity.startSyncIfNeeded()
                Unit
            }
        }
    }

    private fun checkForUpdate() {
        val url = SettingsStore.getInstance(activity).getUpdateManifestUrl()

        // runCatching turns network errors, a non-success status, an empty body or invalid JSON
        // into a failure, which getOrNull below ignores.
        val meta = runCatching {
            val timeouts = TimeoutConfig.httpClient
            val request = okhttp3.Request.Builder().apply {
                url(url)
                method("GET", null)
            }.build()
            // use closes the response whether reading succeeds or throws.
            val text = timeouts.newCall(request).execute().use { response ->
                check(response.isSuccessful) { "HTTP ${response.code}" }
                val body = response.body ?: throw IllegalStateException("Manifest vuoto")
                body.string()
            }
            JSONObject(text)
        }

        meta.getOrNull()?.let { json ->
            val versionCode = json.optInt("versionCode", 0)
            // Only a manifest versionCode above 1 triggers the notice; a missing field reads as 0.
            if (versionCode > 1) {
                activity.runOnUiThread(
                    HomeCastUtils(activity, 2, json)
                )
            }
        }
    }

}
