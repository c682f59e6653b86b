/*
 * Drives the account screen under Robolectric against a local provider server, checking what each
 * save, navigation and delete button does to the stored accounts and to the result message. Each
 * test starts a new server from stubs/data in start and stops it in stop, after freshApp has reset
 * the app. Assertions read accounts straight from the store singleton that the screen writes to.
 * The click helper lets the assertions follow the background check: it presses a button, then
 * pumps the main looper until the screen is no longer saving and no longer shows the in-progress
 * text.
 */
package app.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import it.sylavan.app.CredenzialiActivity
import it.sylavan.app.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.ProviderStub
import java.nio.file.Paths

/** Provider accounts (issue 5) against the provider stand-in. */
@RunWith(RobolectricTestRunner::class)
class CredenzialiTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var stub: ProviderStub

    @Before
    fun start() {
        freshApp(app)
        stub = ProviderStub(Paths.get("stubs/data")).start(0)
    }

    @After
    fun stop() = stub.stop()

    private fun open() = Robolectric.buildActivity(CredenzialiActivity::class.java).setup().get()

    private fun fill(activity: CredenzialiActivity, name: String, host: String, user: String, password: String) {
        activity.nameField.setText(name)
        activity.hostField.setText(host)
        activity.userField.setText(user)
        activity.passwordField.setText(password)
    }

    private fun click(activity: CredenzialiActivity, id: Int) {
        activity.findViewById<Button>(id).performClick()
        // Polls at most 250 times with 20 ms sleeps, about five seconds, because the check
        // finishes off the main thread. The loop ends early once isSaving is false and the text
        // has moved past the in-progress message. The final idle then delivers any last posted
        // update.
        for (i in 0 until 250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (!activity.isSaving && activity.resultText.text != app.getString(R.string.provider_in_prova)) break
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun buttons(view: View): List<Button> = when (view) {
        is Button -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Read from the store on every call, so assertions see what was persisted rather than what the
     * screen still shows.
     */
    private fun logins() = SettingsStore.getInstance(app).getLogins()

    @Test
    fun twoAccountsAreAddedSwitchedAndOneDeleted() {
        val activity = open()
        fill(activity, "Casa", stub.baseUrl(), "demo", "sbagliata")
        // With the wrong password the save is refused, nothing is stored and the count stays at
        // zero; only the corrected password below adds the first account.
        click(activity, R.id.salva)
        assertEquals(app.getString(R.string.provider_non_valido), activity.resultText.text.toString())
        assertEquals(0, logins().size)
        activity.passwordField.setText("demo123")
        click(activity, R.id.salva)
        assertEquals(app.getString(R.string.provider_salvato_nuovo), activity.resultText.text.toString())
        click(activity, R.id.nuovo)
        fill(activity, "Lista", "${stub.baseUrl()}/get.php?username=demo&password=demo123", "", "")
        // Index 1 of the type spinner is expected to store the second account with type playlist,
        // as checked two lines below.
        activity.typeSpinner.setSelection(1)
        click(activity, R.id.salva)
        assertEquals(listOf("Casa", "Lista"), logins().map { it.name })
        assertEquals("playlist", logins()[1].type)
        // The account saved last becomes the active one.
        assertEquals("Lista", SettingsStore.getInstance(app).getActiveLogin()!!.name)
        click(activity, R.id.precedente)
        assertEquals("Casa", activity.nameField.text.toString())
        click(activity, R.id.elimina)
        // The delete confirmation is a dialog. Its button is found by walking the window's views
        // and matching the label, then pressed, and the looper is idled so the deletion reaches
        // the store.
        buttons(ShadowDialog.getLatestDialog().window!!.decorView).first { it.text == app.getString(R.string.elimina) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Lista"), logins().map { it.name })
        // the saved account is there when the screen opens again
        assertEquals("Lista", open().nameField.text.toString())
    }

    @Test
    fun eachMistakeGetsItsMessage() {
        val activity = open()
        // An empty host here and an empty password next both give provider_mancante; the name is
        // empty in both cases, so only host and credentials are checked.
        fill(activity, "", "", "demo", "demo123")
        click(activity, R.id.salva)
        assertEquals(app.getString(R.string.provider_mancante), activity.resultText.text.toString())
        fill(activity, "", stub.baseUrl(), "demo", "")
        click(activity, R.id.salva)
        assertEquals(app.getString(R.string.provider_mancante), activity.resultText.text.toString())
        // A host other than the stub's base URL gets the same message that wrong credentials get.
        fill(activity, "", "http://127.0.0.1:1", "demo", "demo123")
        click(activity, R.id.salva)
        assertEquals(app.getString(R.string.provider_non_valido), activity.resultText.text.toString())
        // Five accounts are written directly to the store. A new screen then refuses to add
        // another, and the message is formatted with 5.
        SettingsStore.getInstance(app).saveLogins((1..5).map { ServerLogin("A$it", stub.baseUrl(), "demo", "demo123", "xtream", "") })
        val full = open()
        click(full, R.id.nuovo)
        assertEquals(app.getString(R.string.provider_troppi_account, 5), full.resultText.text.toString())
    }
}
