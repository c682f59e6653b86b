/*
 * Runs one of three deferred jobs chosen by kind, and each kind reads the three constructor slots
 * as different types through unchecked casts. Kind 0 downloads bytes with the shared OkHttp client
 * on the calling thread, checks their SHA-256 against the expected hex, writes them under the
 * cache's updates folder, then posts a success or failure task to the UI thread. Kind 1 moves
 * focus to a row's hide button. Any other kind launches the VPN app and, if that fails, writes a
 * message into a text view.
 */
package app.ui

import app.iptv.provider.IptvProviderClient
import app.util.AppUtils
import androidx.appcompat.app.AppCompatActivity
import it.sylavan.app.ElencoActivity
import it.sylavan.app.HomeActivity
import okhttp3.Request
import app.download.UpdateFiles
import app.tasks.UiTask
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import kotlin.jvm.internal.Ref
import android.widget.TextView

/**
 * Deferred work of the app: downloading and verifying an update APK,
 * restoring focus in a list, or opening the VPN app.
 */
internal class BackgroundTask(
    private val payload: Any?,
    private val extra: Any?,
    private val owner: Any?,
    private val kind: Int
) : () -> Unit {
    /**
     * Kinds 0 and 1 return early. Every other kind falls through to the VPN launch and expects
     * AppCompatActivity, SettingsStore and IptvProviderClient.
     */
    override fun invoke(): Unit {
        when (kind) {
            0 -> {
                val url = payload as String
                val expectedSha = extra as String
                val target = owner as HomeActivity
                // runCatching turns a non-2xx status, an empty body, a digest mismatch or an I/O
                // error into one failure, so no exception reaches the thread running this task.
                val downloaded = runCatching {
                    val req = Request.Builder()
            .url(url)
            .method("GET", null)
            .build()
                    // execute blocks until the response arrives, and use closes the response once
                    // the body has been read into memory.
                    val bytes = TimeoutConfig.httpClient.newCall(req).execute().use { resp ->
                        if (!resp.isSuccessful) error("HTTP ${resp.code}")
                        resp.body?.bytes() ?: error("APK vuoto")
                    }
                    // SHA-256 of the download as lowercase hex
                    val hex = MessageDigest.getInstance("SHA-256").digest(bytes)
                        .joinToString("") { "%02x".format(it) }
                    // The comparison is case-sensitive, and "%02x" yields lowercase, so the
                    // expected hash must be lowercase hex to match.
                    if (hex != expectedSha) error("Firma del download non valida")
                    val out = java.io.File(target.cacheDir, "updates")
                    out.mkdirs()
                    UpdateFiles.newApkFile(out).also { f ->
                        java.io.FileOutputStream(f).use { it.write(bytes) }
                    }
                }
                // Both outcomes are posted to the UI thread, because the download ran off it.
                downloaded.onSuccess { file ->
                    target.runOnUiThread(UiTask(target, 3, file))
                }.onFailure { target.runOnUiThread(DeferredUiAction(target, 0)) }
                return
            }
            1 -> {
                val expired = payload as Ref.BooleanRef
                val target = extra as ElencoActivity
                val viewHolder = owner as CategoryViewHolder
                // The flag is shared by reference, so it is read when the task runs, not when it
                // was created.
                if (!expired.element && !target.isFinishing) {
                    viewHolder.hideButton.requestFocus()
                }
                return
            }
            else -> {}
        }
        val activity = payload as AppCompatActivity
        val deposit = extra as SettingsStore
        val statusText = owner as IptvProviderClient
        if (!AppUtils.launchVpnApp(activity, deposit)) {
            (statusText.password as TextView).text =
                "Non riesco ad aprire l'app della VPN da qui: aprila dal menu del televisore."
        }
    }
}
