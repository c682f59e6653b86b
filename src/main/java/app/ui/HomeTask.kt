package app.ui

import android.content.Intent
import app.common.HomeCastUtils
import app.util.AppUtils
import it.sylavan.app.CredenzialiActivity
import it.sylavan.app.HomeActivity
import it.sylavan.app.ImpostazioniActivity
import org.json.JSONObject

/**
 * One callable per action, picked by taskId; results differ by id, so callers cast them.
 */
class HomeTask(
    private val activity: HomeActivity,
    private val taskId: Int
) : () -> Any? {

    override fun invoke(): Any? {
        return when (taskId) {
            // Performs network I/O, so it must not run on the main thread.
            0 -> {
                checkForUpdate()
            }
            1 -> {
                activity.favoriteKeys
            }
            2 -> {
                val intent = Intent(activity, CredenzialiActivity::class.java)
                activity.startActivity(intent)
            }
            3 -> {
                AppUtils.launchVpnApp(activity, activity.deposito)
                Unit
            }
            4 -> {
                val intent = Intent(activity, ImpostazioniActivity::class.java)
                activity.startActivity(intent)
            }
            5 -> {
                // Row sizes come from the live adapter when there is one, otherwise from the last
                // cached rows.
                val rowsAdapter = activity.rowsAdapter
                if (rowsAdapter != null) {
                    rowsAdapter.items.map { row -> row.items.size }
                } else {
                    activity.lastRows.map { row -> row.items.size }
                }
            }
            6 -> {
                activity.laterale.focusCurrentItem()
                Unit
            }
            7 -> {
                val handler = activity.handler
                val task = activity.autoAdvanceTask
                handler.removeCallbacks(task)
                // Removing first leaves at most one pending advance; each call restarts the
                // 8-second countdown.
                handler.postDelayed(task, 8000L)
                Unit
            }
            else -> {
                // Rows are refreshed only if none are loaded yet; sync is requested every time.
                if (activity.lastRows.isEmpty()) {
                    activity.refreshWhenVisible()
                }
                activity.startSyncIfNeeded()
                Unit
            }
        }
    }

    private fun checkForUpdate() {
        val url = "https://updates.example/releases/latest.json"

        // Any failure, including a non-success status, an empty body or invalid JSON, gives null
        // and the check stops quietly.
        val meta = runCatching {
            val timeouts = TimeoutConfig.timeouts
            val request = e3.i().apply {
                h(url)
                f("GET", null)
            }.b()
            val text = i7.j_2(timeouts, request).e().use { response ->
                check(response.c()) { "HTTP ${response.i}" }
                val body = response.l ?: throw IllegalStateException("Manifest vuoto")
                body.t()
            }
            JSONObject(text)
        }

        meta.getOrNull()?.let { json ->
            val versionCode = json.optInt("versionCode", 0)
            // A missing versionCode reads as 0; only values above 1 reach the UI thread.
            if (versionCode > 1) {
                activity.runOnUiThread(
                    HomeCastUtils(activity, 2, json)
                )
            }
        }
    }

}
