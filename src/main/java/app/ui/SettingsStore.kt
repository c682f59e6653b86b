/*
 * Stores app settings and up to five server logins in encrypted shared preferences when they can
 * be created, and is exposed as a process-wide singleton. Logins live in indexed keys plus a
 * count. The active login is also mirrored into the flat host, utente and password keys.
 * Construction migrates a lone flat login into slot 0, fills first-run flags and drops any stored
 * TMDB key. The remaining getters read single settings, with defaults for missing keys.
 */
package app.ui

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.security.MessageDigest

class SettingsStore(context: Context) {
    @JvmField
    val prefs: SharedPreferences = try {
        val masterKeyBuilder = MasterKey.Builder(context)
        masterKeyBuilder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        EncryptedSharedPreferences.create(context, "sylavan_impostazioni", masterKeyBuilder.build(), EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)
    } catch (e: Exception) {
        InMemoryPreferences()
    }

    init {
        // With logins already saved, the active one is mirrored into the flat keys again.
        // Otherwise flat keys holding all three values are migrated into slot 0 as an xtream login
        // named Principale.
        if (prefs.getInt("quanti_login", 0) > 0) {
            saveActiveLogin(getActiveLogin())
        } else {
            val legacy = ServerLogin(
                "Principale",
                prefs.getString("host", "")!!.trimEnd('/'),
                prefs.getString("utente", "")!!.trim(),
                prefs.getString("password", "")!!.trim(),
                "xtream",
                ""
            )
            // The host loses trailing slashes and the user and password are trimmed, and a blank
            // field skips the migration entirely.
            if (legacy.host.length > 0 && legacy.user.length > 0 && legacy.password.length > 0) saveLogins(listOf(legacy))
        }
        val esiste = prefs.getInt("quanti_login", 0) > 0
        val editor = prefs.edit()
        var unchanged = true
        if (esiste && !prefs.getBoolean("guida_fatta", false)) { editor.putBoolean("guida_fatta", true); unchanged = false }
        // Missing flags default to whether any login exists, so a store with saved logins gets
        // true and a new one gets false.
        if (!prefs.contains("solo_italiano")) { editor.putBoolean("solo_italiano", esiste); unchanged = false }
        if (!prefs.contains("vpn_obbligatoria")) { editor.putBoolean("vpn_obbligatoria", esiste); unchanged = false }
        // The editor is applied only if at least one key was set.
        if (!unchanged) editor.apply()
        prefs.edit().remove("tmdb_key").apply()
    }

    fun getLogins(): List<ServerLogin> {
        val count = prefs.getInt("quanti_login", 0)
        // With no indexed logins, the flat keys form a single untrimmed login, returned only if
        // the host is non-empty.
        if (count <= 0) {
            val serverCorrente = prefs.getString("host", "")!!
            val unicoLogin = ServerLogin(
                "Principale",
                serverCorrente,
                prefs.getString("utente", "")!!,
                prefs.getString("password", "")!!,
                "xtream",
                ""
            )
            return if (serverCorrente.length > 0) listOf(unicoLogin) else emptyList()
        }
        val logins = ArrayList<ServerLogin>()
        for (i in 0 until count) logins.add(ServerLogin(
            prefs.getString("login_" + i + "_nome", "")!!,
            prefs.getString("login_" + i + "_host", "")!!,
            prefs.getString("login_" + i + "_utente", "")!!,
            prefs.getString("login_" + i + "_password", "")!!,
            prefs.getString("login_" + i + "_tipo", "xtream")!!,
            prefs.getString("login_" + i + "_epg", "")!!
        ))
        return logins
    }

    fun saveLogins(logins: List<ServerLogin>) {
        // Only five slots exist, and slots past the list size are removed so no old values remain
        // in them.
        require(logins.size <= 5) { "Troppi account" }
        val editor = prefs.edit()
        editor.putInt("quanti_login", logins.size)
        for (i in logins.indices) {
            val login = logins[i]
            editor.putString("login_" + i + "_nome", login.name)
            editor.putString("login_" + i + "_host", login.host.trimEnd('/'))
            editor.putString("login_" + i + "_utente", login.user)
            editor.putString("login_" + i + "_password", login.password)
            editor.putString("login_" + i + "_tipo", login.type)
            editor.putString("login_" + i + "_epg", login.epgUrl)
        }
        for (i in logins.size until 5) {
            editor.remove("login_" + i + "_nome")
            editor.remove("login_" + i + "_host")
            editor.remove("login_" + i + "_utente")
            editor.remove("login_" + i + "_password")
            editor.remove("login_" + i + "_tipo")
            editor.remove("login_" + i + "_epg")
        }
        // The stored active index is clamped to the new list: index 4 with three logins becomes 2,
        // and an empty list stores 0.
        val activeIndex = if (logins.isEmpty()) 0 else getActiveLoginIndex().coerceIn(0, logins.size - 1)
        editor.putInt("login_attivo", activeIndex)
        editor.apply()
        // Mirroring uses a separate editor after apply, taking the login at the clamped index, or
        // clearing the flat keys when the list is empty.
        saveActiveLogin(logins.getOrNull(activeIndex))
    }
    fun getActiveLoginIndex(): Int = prefs.getInt("login_attivo", 0)
    fun getActiveLogin(): ServerLogin? {
        val logins = getLogins()
        // A stored index out of range falls back to the first login, and no logins gives null.
        return logins.getOrNull(getActiveLoginIndex()) ?: logins.firstOrNull()
    }
    fun saveActiveLogin(login: ServerLogin?) {
        prefs.edit()
            .putString("host", login?.host ?: "")
            .putString("utente", login?.user ?: "")
            .putString("password", login?.password ?: "")
            .apply()
    }
    /**
     * The key is categorie_valutate_ plus the first 8 bytes of a SHA-256 over type|host|user,
     * written as 16 lowercase hex digits, so each account gets its own key.
     */
    fun categoryCacheKey(): String {
        val login = getActiveLogin()
        val raw = (login?.type ?: "") + "|" + (login?.host ?: "") + "|" + (login?.user ?: "")
        val digest = MessageDigest.getInstance("SHA-256").digest(raw.toByteArray())
        val short = digest.take(8).joinToString("") { "%02x".format(it) }
        return "categorie_valutate_$short"
    }
    fun isMergingDuplicates(): Boolean = prefs.getBoolean("unisci_doppioni", true)
    fun getCategoryPinHash(): String = prefs.getString("categorie_pin_hash", "")!!
    fun getCategoryPinSalt(): String = prefs.getString("categorie_pin_sale", "")!!
    fun getContentLanguage(): String = LocaleUtils.normalizeLanguage(prefs.getString("lingua_contenuti", "it"))
    fun hasCredentials(): Boolean {
        val login = getActiveLogin()
        if (login == null || login.host.isBlank()) return false
        // A playlist login needs only a host, a stalker login also needs a user, and any other
        // type needs both user and password.
        return if (login.type == "playlist") true
               else if (login.type == "stalker") !login.user.isBlank()
               else !login.user.isBlank() && !login.password.isBlank()
    }
    // TMDB API and image base addresses; a setting can point them at a local stand-in.
    fun getTmdbBaseUrl(): String = prefs.getString("tmdb_indirizzo", null)?.takeIf { it.isNotBlank() } ?: TMDB_BASE_PREDEFINITO
    /**
     * For both addresses, a missing or blank setting falls back to the companion constant.
     */
    fun getTmdbImageBaseUrl(): String = prefs.getString("tmdb_immagini", null)?.takeIf { it.isNotBlank() } ?: TMDB_IMMAGINI_PREDEFINITO
    /** The catalogue was synced at least once for the current account (CatalogSyncer writes ultima_sync). */
    fun isListaPronta(): Boolean = prefs.getLong("ultima_sync", 0L) > 0L
    // Update manifest address (HomeTask 0); a setting can point it at a local stand-in.
    fun getUpdateManifestUrl(): String = prefs.getString("aggiornamenti_indirizzo", null)?.takeIf { it.isNotBlank() } ?: AGGIORNAMENTI_PREDEFINITO
    companion object {
        const val TMDB_BASE_PREDEFINITO = "https://api.themoviedb.org/3/"
        const val TMDB_IMMAGINI_PREDEFINITO = "https://image.tmdb.org/t/p/"
        const val AGGIORNAMENTI_PREDEFINITO = "https://updates.example/releases/latest.json"
        /**
         * Volatile plus the second null check inside synchronized ensures only one instance is
         * created across threads, and only the application context is passed in, so no activity is
         * held.
         */
        @Volatile var instance: SettingsStore? = null

        @JvmStatic
        fun getInstance(context: Context): SettingsStore =
            instance ?: synchronized(this) { instance ?: SettingsStore(context.applicationContext).also { instance = it } }
    }
}
