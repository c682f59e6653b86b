package app.pin

import android.util.Base64
import app.ui.CategoryFilters
import app.ui.SettingsStore
import java.security.MessageDigest
import java.util.Locale
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

/** The parental PIN: checks a PIN against the stored PBKDF2 hash and salt; `unlocked` lasts the session. */
object PinGate {
    @JvmStatic
    @Volatile
    var unlocked = false

    /** True when a hash and a salt are stored and the PIN hashes (PBKDF2WithHmacSHA256, 45000, 256 bit) to the hash. */
    @JvmStatic
    fun verifyPin(store: SettingsStore, pin: String): Boolean {
        val hash = store.getCategoryPinHash()
        val salt = store.getCategoryPinSalt()
        if (hash.isEmpty() || salt.isEmpty()) return false
        return try {
            val saltBytes = Base64.decode(salt, Base64.NO_WRAP)
            val spec = PBEKeySpec(pin.toCharArray(), saltBytes, 45000, 256)
            val computed = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
            spec.clearPassword()
            MessageDigest.isEqual(computed, Base64.decode(hash, Base64.NO_WRAP))
        } catch (e: Exception) {
            false
        }
    }

    /**
     * A category whose name holds an adult word ([CategoryFilters.adultKeywords]) asks for the PIN
     * while one is set and the session is still locked.
     */
    @JvmStatic
    fun asksPin(store: SettingsStore, categoryName: String): Boolean =
        !unlocked && store.getCategoryPinHash().isNotEmpty() && store.getCategoryPinSalt().isNotEmpty() &&
            categoryName.uppercase(Locale.ROOT).split(Regex("[^\\p{L}\\p{N}+]+")).any { it in CategoryFilters.adultKeywords }
}
