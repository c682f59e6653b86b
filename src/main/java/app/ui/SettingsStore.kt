package app.ui

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.security.MessageDigest

class SettingsStore(context: Context) {
    /**
     * Any exception while building the key or opening the store falls back to InMemoryPreferences,
     * so constructing this class never throws.
     */
    @JvmField
    val prefs: SharedPreferences = try {
        val c = context.applicationContext
        val m = MasterKey.Builder(context)
        m.setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        EncryptedSharedPreferences.create(context, "sylavan_impostazioni", m.build(), EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)
    } catch (e: Exception) {
        InMemoryPreferences()
    }

    init {
        // With saved login slots, this rewrites the legacy host/utente/password keys from the
        // active login so they stay in sync.
        if (prefs.getInt("quanti_login", 0) > 0) {
            saveActiveLogin(getActiveLogin())
        } else {
            // Moves a legacy single login into slot 0, but only when host, user and password are
            // all non-blank after trimming.
            val l = ServerLogin(
                "Principale",
                prefs.getString("host", "")!!.trimEnd('/'),
                prefs.getString("utente", "")!!.trim(),
                prefs.getString("password", "")!!.trim(),
                "xtream",
                ""
            )
            if (l.host.length > 0 && l.user.length > 0 && l.password.length > 0) saveLogins(listOf(l))
        }
        // Defaults are written only for keys not yet present. Users who already have a login get
        // true and new installs get false. The edit is applied only if something changed.
        val esiste = prefs.getInt("quanti_login", 0) > 0
        val p = prefs.edit()
        var ok = true
        if (esiste && !prefs.getBoolean("guida_fatta", false)) { p.putBoolean("guida_fatta", true); ok = false }
        if (!prefs.contains("solo_italiano")) { p.putBoolean("solo_italiano", esiste); ok = false }
        if (!prefs.contains("vpn_obbligatoria")) { p.putBoolean("vpn_obbligatoria", esiste); ok = false }
        if (!ok) p.apply()
        // Runs on every construction, so any stored tmdb_key never outlives a restart.
        prefs.edit().remove("tmdb_key").apply()
    }

    fun getLogins(): List<ServerLogin> {
        val n = prefs.getInt("quanti_login", 0)
        // With no slots, this falls back to the untrimmed legacy keys and returns an empty list
        // when the host is empty.
        if (n <= 0) {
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
        val l = ArrayList<ServerLogin>()
        for (i in 0 until n) l.add(ServerLogin(
            prefs.getString("login_" + i + "_nome", "")!!,
            prefs.getString("login_" + i + "_host", "")!!,
            prefs.getString("login_" + i + "_utente", "")!!,
            prefs.getString("login_" + i + "_password", "")!!,
            prefs.getString("login_" + i + "_tipo", "xtream")!!,
            prefs.getString("login_" + i + "_epg", "")!!
        ))
        return l
    }

    fun saveLogins(logins: List<ServerLogin>) {
        // Only five slots exist. Slots from logins.size to 4 are cleared below so stale accounts
        // never reappear.
        require(logins.size <= 5) { "Troppi account" }
        val e = prefs.edit()
        e.putInt("quanti_login", logins.size)
        for (i in logins.indices) {
            val l = logins[i]
            e.putString("login_" + i + "_nome", l.name)
            e.putString("login_" + i + "_host", l.host.trimEnd('/'))
            e.putString("login_" + i + "_utente", l.user)
            e.putString("login_" + i + "_password", l.password)
            e.putString("login_" + i + "_tipo", l.type)
            e.putString("login_" + i + "_epg", l.epgUrl)
        }
        for (i in logins.size until 5) {
            e.remove("login_" + i + "_nome")
            e.remove("login_" + i + "_host")
            e.remove("login_" + i + "_utente")
            e.remove("login_" + i + "_password")
            e.remove("login_" + i + "_tipo")
            e.remove("login_" + i + "_epg")
        }
        // Keeps the active index in range. For example, index 3 with two logins becomes 1. An
        // empty list writes 0 and blanks the legacy keys.
        val a = if (logins.isEmpty()) 0 else getActiveLoginIndex().coerceIn(0, logins.size - 1)
        e.putInt("login_attivo", a)
        e.apply()
        saveActiveLogin(logins.getOrNull(a))
    }
    fun getActiveLoginIndex(): Int = prefs.getInt("login_attivo", 0)
    fun getActiveLogin(): ServerLogin? {
        val login = getLogins()
        // An out-of-range index falls back to the first login.
        return login.getOrNull(getActiveLoginIndex()) ?: login.firstOrNull()
    }
    fun saveActiveLogin(login: ServerLogin?) {
        prefs.edit()
            .putString("host", login?.host ?: "")
            .putString("utente", login?.user ?: "")
            .putString("password", login?.password ?: "")
            .apply()
    }
    fun categoryCacheKey(): String {
        val login = getActiveLogin()
        val raw = (login?.type ?: "") + "|" + (login?.host ?: "") + "|" + (login?.user ?: "")
        val digest = MessageDigest.getInstance("SHA-256").digest(raw.toByteArray())
        // The first 8 digest bytes give 16 hex characters. With no login, the hash input is "||".
        val short = digest.take(8).joinToString("") { "%02x".format(it) }
        return "categorie_valutate_$short"
    }
    fun isMergingDuplicates(): Boolean = prefs.getBoolean("unisci_doppioni", true)
    fun getCategoryPinHash(): String = prefs.getString("categorie_pin_hash", "")!!
    fun getCategoryPinSalt(): String = prefs.getString("categorie_pin_sale", "")!!
    fun getContentLanguage(): String = LocaleUtils.normalizeLanguage(prefs.getString("lingua_contenuti", "it"))
    fun hasCredentials(): Boolean {
        val l = getActiveLogin()
        if (l == null || l.host.isBlank()) return false
        // A playlist needs only a host, stalker also needs a user, and other types need a user and
        // a password.
        return if (l.type == "playlist") true
               else if (l.type == "stalker") !l.user.isBlank()
               else !l.user.isBlank() && !l.password.isBlank()
    }
    // TMDB API and image base addresses; a setting can point them at a local stand-in.
    fun getTmdbBaseUrl(): String = prefs.getString("tmdb_indirizzo", null)?.takeIf { it.isNotBlank() } ?: TMDB_BASE_PREDEFINITO
    fun getTmdbImageBaseUrl(): String = prefs.getString("tmdb_immagini", null)?.takeIf { it.isNotBlank() } ?: TMDB_IMMAGINI_PREDEFINITO
    /** The catalogue was synced at least once for the current account (CatalogSyncer writes ultima_sync). */
    fun isListaPronta(): Boolean = prefs.getLong("ultima_sync", 0L) > 0L
    // Update manifest address (HomeTask 0); a setting can point it at a local stand-in.
    fun getUpdateManifestUrl(): String = prefs.getString("aggiornamenti_indirizzo", null)?.takeIf { it.isNotBlank() } ?: AGGIORNAMENTI_PREDEFINITO
    companion object {
        const val TMDB_BASE_PREDEFINITO = "https://api.themoviedb.org/3/"
        const val TMDB_IMMAGINI_PREDEFINITO = "https://image.tmdb.org/t/p/"
        const val AGGIORNAMENTI_PREDEFINITO = "https://updates.example/releases/latest.json"
        @Volatile var instance: SettingsStore? = null

        @JvmStatic
        fun getInstance(context: Context): SettingsStore =
            instance ?: synchronized(this) { instance ?: SettingsStore(context.applicationContext).also { instance = it } }
    }
}
