/*
 * Drives a six-digit numeric PIN pad: on-screen buttons and hardware digit keys both feed
 * appendDigit, which grows pinBuffer, while deleteDigit shrinks it and updateDots mirrors its
 * length onto six dot views. The launch extras, plus whether a PIN hash and salt are stored,
 * choose the starting mode, and refreshPrompt shows the instruction for that mode. Confirm and
 * back are handed to PinPadClickListener and CallbackHolder, each given the activity itself.
 */
package it.sylavan.app

import android.os.Bundle
import android.view.KeyEvent
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.ui.CallbackHolder
import app.ui.PinPadClickListener
import app.ui.PinStage
import app.ui.SettingsStore

class PinActivity : AppCompatActivity() {

    lateinit var deposito: SettingsStore
    lateinit var istruzioni: TextView
    lateinit var feedback: TextView
    lateinit var punti: List<TextView>
    /**
     * Current step of the PIN flow; refreshPrompt picks the instruction text from it.
     */
    var mode: PinStage = PinStage.SBLOCCA
    var removeMode = false
    /**
     * Digits typed so far, never longer than six because appendDigit stops at that length.
     */
    val pinBuffer = StringBuilder()
    var pinValue = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pin)
        deposito = SettingsStore.getInstance(this)
        removeMode = intent.getBooleanExtra("rimuovi", false)
        val modifica = intent.getBooleanExtra("modifica", false)
        // Verification comes first only when changing or removing a PIN and both hash and salt are
        // stored. For example, modifica true with an empty hash goes straight to NUOVO, and
        // rimuovi true with no stored PIN falls to SBLOCCA.
        mode = when {
            (modifica || removeMode) &&
                deposito.getCategoryPinHash().isNotEmpty() &&
                deposito.getCategoryPinSalt().isNotEmpty() -> PinStage.VERIFICA
            modifica -> PinStage.NUOVO
            removeMode -> PinStage.SBLOCCA
            else -> PinStage.SBLOCCA
        }
        istruzioni = findViewById(R.id.istruzioni)
        feedback = findViewById(R.id.feedback)
        punti = listOf(
            findViewById(R.id.punto0),
            findViewById(R.id.punto1),
            findViewById(R.id.punto2),
            findViewById(R.id.punto3),
            findViewById(R.id.punto4),
            findViewById(R.id.punto5)
        )
        val buttonDigits = mapOf(
            R.id.pin_0 to '0',
            R.id.pin_1 to '1',
            R.id.pin_2 to '2',
            R.id.pin_3 to '3',
            R.id.pin_4 to '4',
            R.id.pin_5 to '5',
            R.id.pin_6 to '6',
            R.id.pin_7 to '7',
            R.id.pin_8 to '8',
            R.id.pin_9 to '9'
        )
        for ((id, digit) in buttonDigits) {
            findViewById<Button>(id).setOnClickListener { appendDigit(digit) }
        }
        findViewById<Button>(R.id.pin_cancella).setOnClickListener { deleteDigit() }
        findViewById<Button>(R.id.pin_conferma).setOnClickListener(PinPadClickListener(this, 1))
        onBackPressedDispatcher.addCallback(this, CallbackHolder(this, 2))
        // Passing false clears any feedback text and draws all six dots empty.
        refreshPrompt(false)
        findViewById<Button>(R.id.pin_1).requestFocus()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // KEYCODE_1 to KEYCODE_9 are consecutive, so the offset gives the digit: KEYCODE_5 minus
        // KEYCODE_1 is 4, and '1' plus 4 is '5'. Numpad keys work the same way.
        val digit = when (keyCode) {
            KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_NUMPAD_0 -> '0'
            in KeyEvent.KEYCODE_1..KeyEvent.KEYCODE_9 -> ('1' + (keyCode - KeyEvent.KEYCODE_1))
            in KeyEvent.KEYCODE_NUMPAD_1..KeyEvent.KEYCODE_NUMPAD_9 ->
                ('1' + (keyCode - KeyEvent.KEYCODE_NUMPAD_1))
            else -> null
        }
        if (digit != null) {
            // Key input goes through appendDigit, so the six-digit cap and feedback clearing apply
            // as they do for buttons, and the key is consumed.
            appendDigit(digit)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    fun refreshPrompt(keepFeedback: Boolean) {
        istruzioni.setText(when (mode) {
            PinStage.SBLOCCA -> R.string.pin_numerico_sblocca
            // The same verification step shows removal wording when the activity was launched with
            // rimuovi.
            PinStage.VERIFICA -> if (removeMode) R.string.pin_numerico_rimuovi else R.string.pin_numerico_verifica
            PinStage.NUOVO -> R.string.pin_numerico_nuovo
            PinStage.RIPETI -> R.string.pin_numerico_ripeti
        })
        if (!keepFeedback) feedback.text = ""
        updateDots()
    }

    fun appendDigit(digit: Char) {
        // Digits past the sixth are dropped silently, matching the six dot views.
        if (pinBuffer.length >= 6) return
        pinBuffer.append(digit)
        feedback.text = ""
        updateDots()
    }

    fun deleteDigit() {
        // On an empty buffer nothing is removed, but feedback is still cleared.
        if (pinBuffer.isNotEmpty()) {
            pinBuffer.deleteCharAt(pinBuffer.length - 1)
        }
        feedback.text = ""
        updateDots()
    }

    fun updateDots() {
        punti.forEachIndexed { index, view ->
            view.text = if (index < pinBuffer.length) "●" else "○"
        }
    }

}
