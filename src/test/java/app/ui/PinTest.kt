/*
 * Robolectric tests of PinActivity, the PIN row of ImpostazioniActivity, PinGate and the PIN check
 * ElencoActivity runs before a category. PinActivity opens with a "modifica" or "rimuovi" boolean
 * extra, or with none for unlocking. enter() presses keypad buttons and then the confirm button,
 * and savePin() enters the same digits twice on a modifica screen. Results are read from
 * PinGate.verifyPin, the hash kept by SettingsStore, and the screen's instruction, feedback and
 * dot texts.
 */
package app.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import app.pin.PinGate
import it.sylavan.app.ElencoActivity
import it.sylavan.app.ImpostazioniActivity
import it.sylavan.app.OraInTvActivity
import it.sylavan.app.PinActivity
import it.sylavan.app.R
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** PIN (issues 13, 23): set, change, remove and unlock, from settings; adult categories ask for it. */
@RunWith(RobolectricTestRunner::class)
class PinTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Listed in digit order, so keys[d] is the button for digit d.
     */
    private val keys = listOf(R.id.pin_0, R.id.pin_1, R.id.pin_2, R.id.pin_3, R.id.pin_4,
        R.id.pin_5, R.id.pin_6, R.id.pin_7, R.id.pin_8, R.id.pin_9)

    @Before fun start() {
        freshApp(app)
        // PinGate.unlocked is static state that lasts across tests, so it is cleared here to keep
        // one test's unlock from skipping another's prompt.
        PinGate.unlocked = false
    }

    private fun store() = SettingsStore.getInstance(app)
    private fun text(res: Int) = app.getString(res)
    /**
     * Joins the texts of the punti views, six of them as the tests assert, so filled and empty
     * symbols show how many digits are buffered.
     */
    private fun dots(pin: PinActivity) = pin.punti.joinToString("") { it.text }
    private fun settings() = Robolectric.buildActivity(ImpostazioniActivity::class.java).setup().get()
        .also { s -> waitFor { s.adapter.items.isNotEmpty() } }
    private fun pinRow(s: ImpostazioniActivity) =
        s.adapter.items.map { it as MenuEntry3 }.first { it.titolo == text(R.string.impostazioni_pin) }
    private fun clickPinRow(s: ImpostazioniActivity) {
        val pos = s.adapter.items.indexOf(pinRow(s))
        s.recyclerView.scrollToPosition(pos)
        waitFor { s.recyclerView.findViewHolderForAdapterPosition(pos) != null }
        s.recyclerView.findViewHolderForAdapterPosition(pos)!!.itemView.run { requestFocus(); performClick() }
        shadowOf(Looper.getMainLooper()).idle()
    }
    /**
     * Depth-first collection of every Button in a view tree, so a dialog choice can be found by
     * its label without knowing its id.
     */
    private fun buttons(view: View): List<Button> = when (view) {
        is Button -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }
    /** Picks a choice of the dialog that the PIN row opens once a PIN is set. */
    private fun choose(label: Int) {
        // Searches the most recent dialog's decor view and clicks the first button whose text
        // equals the label.
        buttons(ShadowDialog.getLatestDialog().window!!.decorView).first { it.text == text(label) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
    private fun open(intent: Intent) = Robolectric.buildActivity(PinActivity::class.java, intent).setup().get()
    /**
     * Each given name becomes a boolean extra set to true.
     */
    private fun open(vararg extras: String) =
        open(Intent(app, PinActivity::class.java).also { i -> extras.forEach { i.putExtra(it, true) } })
    /** Types the digits on the screen's keypad, then OK. */
    private fun enter(pin: PinActivity, digits: String) {
        // it - '0' turns a character into its digit, so '7' - '0' = 7 and keys[7] is pressed.
        digits.forEach { pin.findViewById<Button>(keys[it - '0']).performClick() }
        pin.findViewById<Button>(R.id.pin_conferma).performClick()
    }
    /**
     * New PIN and then repeat are the two entries the modifica flow needs before it saves.
     */
    private fun savePin(digits: String) = open("modifica").also { enter(it, digits); enter(it, digits) }

    /**
     * With no PIN set, the row reads impostazioni_pin_assente and starts the set screen, which
     * needs a new entry and then a repeat before it finishes with RESULT_OK. With a PIN set, the
     * row's dialog offers change and remove. Change needs three entries: the old PIN, then the new
     * one twice. Remove needs one entry, after which the stored hash is empty.
     */
    @Test fun aPinIsSetChangedAndRemovedFromSettings() {
        val settings = settings()
        assertEquals(text(R.string.impostazioni_pin_assente), pinRow(settings).stato)
        clickPinRow(settings)
        val set = open(shadowOf(settings).nextStartedActivity)
        assertEquals(text(R.string.pin_numerico_nuovo), set.istruzioni.text.toString())
        enter(set, "1234")
        assertEquals(text(R.string.pin_numerico_ripeti), set.istruzioni.text.toString())
        enter(set, "1234")
        assertTrue(set.isFinishing && shadowOf(set).resultCode == Activity.RESULT_OK)
        assertTrue(PinGate.verifyPin(store(), "1234"))

        val again = settings()
        assertEquals(text(R.string.impostazioni_pin_attivo), pinRow(again).stato)
        clickPinRow(again)
        choose(R.string.cambia_pin)
        val change = open(shadowOf(again).nextStartedActivity)
        assertEquals(text(R.string.pin_numerico_verifica), change.istruzioni.text.toString())
        listOf("1234", "567890", "567890").forEach { enter(change, it) }
        assertTrue(change.isFinishing)
        assertFalse(PinGate.verifyPin(store(), "1234"))
        assertTrue(PinGate.verifyPin(store(), "567890"))

        clickPinRow(again)
        choose(R.string.rimuovi_pin)
        val remove = open(shadowOf(again).nextStartedActivity)
        assertEquals(text(R.string.pin_numerico_rimuovi), remove.istruzioni.text.toString())
        enter(remove, "567890")
        assertTrue(remove.isFinishing)
        assertEquals("", store().getCategoryPinHash())
        assertEquals(text(R.string.impostazioni_pin_assente), pinRow(settings()).stato)
    }

    /**
     * A wrong PIN on the remove screen shows pin_errato, clears all six dots and keeps the screen
     * open. The stored PIN still verifies.
     */
    @Test fun aWrongPinIsRefusedAndTheStoredOneStays() {
        savePin("1234")
        val remove = open("rimuovi")
        enter(remove, "4321")
        assertEquals(text(R.string.pin_errato), remove.feedback.text.toString())
        assertEquals("○○○○○○", dots(remove))
        assertFalse(remove.isFinishing)
        assertTrue(PinGate.verifyPin(store(), "1234"))
    }

    /**
     * Different first and second entries show pin_non_uguali, return to the new-PIN step, and save
     * no hash.
     */
    @Test fun twoDifferentPinsStartOverAndSaveNothing() {
        val set = open("modifica")
        enter(set, "1234")
        enter(set, "1235")
        assertEquals(text(R.string.pin_non_uguali), set.feedback.text.toString())
        assertEquals(text(R.string.pin_numerico_nuovo), set.istruzioni.text.toString())
        assertFalse(set.isFinishing)
        assertEquals("", store().getCategoryPinHash())
    }

    /**
     * Three digits are refused with pin_numerico_corto, but they stay buffered, so three dots are
     * filled. Typing five more fills only the remaining three places, giving 123456. Delete then
     * removes the last digit, leaving five filled.
     */
    @Test fun aShortPinIsRefusedAndAtMostSixDigitsAreTaken() {
        val set = open("modifica")
        enter(set, "123")
        assertEquals(text(R.string.pin_numerico_corto), set.feedback.text.toString())
        assertEquals(text(R.string.pin_numerico_nuovo), set.istruzioni.text.toString())
        assertEquals("●●●○○○", dots(set))
        "45678".forEach { set.findViewById<Button>(keys[it - '0']).performClick() }
        assertEquals("123456", set.pinBuffer.toString())
        set.findViewById<Button>(R.id.pin_cancella).performClick()
        assertEquals("●●●●●○", dots(set))
    }

    /**
     * The hardware number keys feed the PIN. After the wrong 2581 the buffer starts empty again,
     * since the second round is read as 2580. NUMPAD_5 counts like KEYCODE_5.
     */
    @Test fun theRemotesNumberKeysUnlockOnlyWithTheRightPin() {
        savePin("2580")
        val lock = open()
        assertEquals(text(R.string.pin_numerico_sblocca), lock.istruzioni.text.toString())
        fun press(vararg codes: Int) = codes.forEach {
            lock.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, it))
            lock.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, it))
        }
        press(KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_1)
        lock.findViewById<Button>(R.id.pin_conferma).performClick()
        assertEquals(text(R.string.pin_errato), lock.feedback.text.toString())
        assertFalse(PinGate.unlocked)
        press(KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_NUMPAD_5, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_0)
        lock.findViewById<Button>(R.id.pin_conferma).performClick()
        assertTrue(lock.isFinishing && shadowOf(lock).resultCode == Activity.RESULT_OK)
        assertTrue(PinGate.unlocked)
    }

    /**
     * Back after one entry finishes with RESULT_CANCELED and stores no hash.
     */
    @Test fun backCancelsWithoutSaving() {
        val set = open("modifica")
        enter(set, "1234")
        set.onBackPressedDispatcher.onBackPressed()
        assertTrue(set.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(set).resultCode)
        assertEquals("", store().getCategoryPinHash())
    }

    /**
     * Syncs the catalogue and opens ElencoActivity at level cat_diretta. Without a PIN, the adult
     * category goes straight to OraInTvActivity. Once a PIN is set, the ordinary category still
     * does, but the adult one starts PinActivity with RICHIESTA_PIN. A wrong PIN followed by back
     * starts nothing. The right PIN opens category "5", and later clicks no longer ask.
     */
    @Test fun anAdultCategoryAsksForThePinOnceASessionAndOrdinaryOnesNever() {
        val stub = startStubAccount(app)
        try {
            assertTrue(CatalogSyncer(app).runSync().success)
        } finally {
            stub.stop()
        }
        val list = Robolectric.buildActivity(ElencoActivity::class.java,
            Intent(app, ElencoActivity::class.java).putExtra("livello", "cat_diretta")).setup().get()
        fun click(name: String) {
            // The list fills after setup, so each click first waits for a MediaGroup with that
            // name.
            waitFor { (list.recyclerView.adapter as? MultiTypeAdapter)?.items?.any { (it as MediaGroup).name == name } == true }
            val pos = (list.recyclerView.adapter as MultiTypeAdapter).items.indexOfFirst { (it as MediaGroup).name == name }
            list.recyclerView.scrollToPosition(pos)
            waitFor { list.recyclerView.findViewHolderForAdapterPosition(pos) != null }
            (list.recyclerView.findViewHolderForAdapterPosition(pos) as CategoryViewHolder).container.performClick()
        }
        // Removes and returns the next activity started for a result, or null when none is
        // pending.
        fun next() = shadowOf(list).nextStartedActivityForResult
        click("IT: XXX Adulti")
        assertEquals(OraInTvActivity::class.java.name, next().intent.component!!.className)

        savePin("1234")
        click("IT: Generalisti")
        assertEquals(OraInTvActivity::class.java.name, next().intent.component!!.className)
        // a wrong PIN, then back: it stays closed
        click("IT: XXX Adulti")
        val wrong = next()
        assertEquals(ElencoActivity.RICHIESTA_PIN, wrong.requestCode)
        open(wrong.intent).let { pin ->
            enter(pin, "4321")
            pin.onBackPressedDispatcher.onBackPressed()
            // Hands the PinActivity's result code back to the list, as the system would after that
            // screen closes.
            shadowOf(list).receiveResult(wrong.intent, shadowOf(pin).resultCode, null)
        }
        assertNull(next())
        // the right PIN opens it, and later openings in the same run do not ask again
        click("IT: XXX Adulti")
        val right = next()
        open(right.intent).let { pin -> enter(pin, "1234"); shadowOf(list).receiveResult(right.intent, shadowOf(pin).resultCode, null) }
        assertEquals("5", next().intent.getStringExtra("categoria"))
        click("IT: XXX Adulti")
        assertEquals(OraInTvActivity::class.java.name, next().intent.component!!.className)
    }

    /**
     * Without a PIN, nothing asks. With one, names holding XXX, 18+ or Adult as a separate word
     * ask, while "Adulti" and "XXXL Moda" do not, so a word that only begins with one of these
     * does not count. Once the session is unlocked, nothing asks.
     */
    @Test fun theNamesAdultWordsAskOnlyWhileAPinIsSetAndTheSessionLocked() {
        assertFalse(PinGate.asksPin(store(), "XXX Adulti"))
        savePin("1234")
        for (name in listOf("XXX Adulti", "18+ Notte", "IT: Adult | Film")) assertTrue(name, PinGate.asksPin(store(), name))
        for (name in listOf("Adulti", "XXXL Moda", "IT: Sport")) assertFalse(name, PinGate.asksPin(store(), name))
        PinGate.unlocked = true
        assertFalse(PinGate.asksPin(store(), "XXX Adulti"))
    }
}
