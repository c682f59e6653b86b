package app.download

import android.content.Context
import android.net.Uri
import app.ui.SettingsStore
import java.io.File

/** File e indirizzi dell'aggiornamento dell'app. */
object UpdateFiles {
    /** Nuovo file .apk vuoto in [dir] (cache/updates); i download precedenti si cancellano. */
    @JvmStatic
    fun newApkFile(dir: File): File {
        dir.mkdirs()
        dir.listFiles { f -> f.name.endsWith(".apk") }?.forEach { it.delete() }
        return File(dir, "sylavan-${System.currentTimeMillis()}.apk")
    }

    /** Sito del manifest degli aggiornamenti ("schema://host[:porta]/"): l'APK deve stare lì. */
    @JvmStatic
    fun updateSite(context: Context): String {
        val uri = Uri.parse(SettingsStore.getInstance(context).getUpdateManifestUrl())
        return "${uri.scheme}://${uri.encodedAuthority}/"
    }
}
