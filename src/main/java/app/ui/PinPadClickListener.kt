/*
 * Handles the PIN pad's delete and confirm buttons and advances the PIN state machine kept in
 * PinActivity. Confirming reads the digit buffer and branches on activity.mode: SBLOCCA checks the
 * stored hash, VERIFICA checks it before either removing the PIN or moving on to choosing a new
 * one, NUOVO keeps the first entry, and RIPETI compares the repeat and saves a salted hash.
 * Buffer, stage and pending PIN all live in the activity, and each accepted step clears the buffer
 * and redraws the dots.
 */
package app.ui

import android.app.Activity
import android.util.Base64
import android.view.View
import app.pin.PinGate
import it.sylavan.app.PinActivity
import it.sylavan.app.R
import java.security.SecureRandom
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

class PinPadClickListener(
    private val activity: PinActivity,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        // 0: cancella l'ultima cifra; altrimenti conferma il PIN inserito
        when (mode) {
            0 -> activity.deleteDigit()
            else -> {
                val current = activity.pinBuffer
                // Only 4 to 6 digits are accepted; other lengths show an error and keep the
                // buffer, so the user can finish typing or delete.
                if (current.length in 4..6) {
                    val pinValue = current.toString()
                    when (activity.mode) {
                        PinStage.SBLOCCA -> {
                            if (PinGate.verifyPin(activity.deposito, pinValue)) {
                                // Success sets PinGate's unlock flag and returns RESULT_OK to the
                                // caller.
                                PinGate.unlocked = true
                                activity.setResult(Activity.RESULT_OK)
                                activity.finish()
                            } else {
                                current.setLength(0)
                                activity.updateDots()
                                activity.feedback.setText(R.string.pin_errato)
                            }
                        }
                        PinStage.VERIFICA -> {
                            if (!PinGate.verifyPin(activity.deposito, pinValue)) {
                                current.setLength(0)
                                activity.updateDots()
                                activity.feedback.setText(R.string.pin_errato)
                            } else if (activity.removeMode) {
                                val store = activity.deposito.prefs
                                // Removal blanks both stored values in a single edit and clears
                                // the unlock flag.
                                store.edit().putString("categorie_pin_hash", "").putString("categorie_pin_sale", "").apply()
                                PinGate.unlocked = false
                                activity.setResult(Activity.RESULT_OK)
                                activity.finish()
                            } else {
                                // A verified PIN without removal mode leads on to choosing a new
                                // PIN.
                                activity.mode = PinStage.NUOVO
                                current.setLength(0)
                                activity.updateDots()
                                activity.refreshPrompt(false)
                            }
                        }
                        PinStage.NUOVO -> {
                            // The first entry waits in activity.pinValue until RIPETI compares the
                            // repeat against it.
                            activity.pinValue = pinValue
                            activity.mode = PinStage.RIPETI
                            current.setLength(0)
                            activity.updateDots()
                            activity.refreshPrompt(false)
                        }
                        PinStage.RIPETI -> {
                            if (pinValue != activity.pinValue) {
                                // A mismatch discards the first entry and restarts at NUOVO.
                                activity.pinValue = ""
                                activity.mode = PinStage.NUOVO
                                current.setLength(0)
                                activity.updateDots()
                                activity.feedback.setText(R.string.pin_non_uguali)
                                activity.refreshPrompt(true)
                            } else {
                                val store = activity.deposito.prefs
                                // Each save draws a fresh 16-byte salt; the PIN goes through
                                // PBKDF2 with HMAC-SHA256, 45000 iterations and a 256-bit output,
                                // so checking needs the same salt, count and length to reproduce
                                // the hash.
                                val saltBytes = ByteArray(16)
                                SecureRandom().nextBytes(saltBytes)
                                val salt = Base64.encodeToString(saltBytes, Base64.NO_WRAP)
                                val spec = PBEKeySpec(
                                    pinValue.toCharArray(),
                                    saltBytes,
                                    45000,
                                    256
                                )
                                val factory = SecretKeyFactory
                                    .getInstance("PBKDF2WithHmacSHA256")
                                val hash = factory.generateSecret(spec).encoded
                                // clearPassword wipes the spec's char copy of the PIN; the String
                                // pinValue is untouched.
                                spec.clearPassword()
                                val hashB64 = Base64.encodeToString(hash, Base64.NO_WRAP)
                                // Salt and hash go in one write, so they always match.
                                store.edit().putString("categorie_pin_sale", salt).putString("categorie_pin_hash", hashB64).apply()
                                // Saving a new PIN leaves PinGate locked.
                                PinGate.unlocked = false
                                activity.setResult(Activity.RESULT_OK)
                                activity.finish()
                            }
                        }
                    }
                } else {
                    activity.feedback.setText(R.string.pin_numerico_corto)
                }
            }
        }
    }
}
