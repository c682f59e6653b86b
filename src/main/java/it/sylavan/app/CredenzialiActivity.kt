/*
 * Lets the user view, navigate and edit stored logins one at a time, each with a name, a type
 * (Xtream or playlist), host, user, password and an EPG URL. onCreate binds the views, fills the
 * type spinner, shows the active login and gives each button a CredenzialiClickHandler carrying an
 * action index. showAccount copies one login into the fields and then calls updateFieldVisibility
 * and updateAccountStatus, so labels, keyboard navigation and the status line always follow the
 * shown login. When the intent extra "in_guida" is true, the title changes and the navigation, new
 * and delete buttons are hidden. A picked document returned to onActivityResult is written into
 * the host field.
 */
package it.sylavan.app

import android.content.Intent
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import app.ui.CredenzialiClickHandler
import app.ui.CredentialsEditorListener
import app.ui.KeyNavigationListener3
import app.ui.SettingsStore
import app.ui.ClickDispatcher

class CredenzialiActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any method reads it, so every other method depends on onCreate
     * having run.
     */
    lateinit var accountStore: SettingsStore

    lateinit var nameField: EditText
    lateinit var typeSpinner: Spinner
    lateinit var hostField: EditText
    lateinit var userField: EditText
    lateinit var passwordField: EditText
    lateinit var epgField: EditText
    lateinit var hostLabel: TextView
    lateinit var userLabel: TextView
    lateinit var passwordLabel: TextView
    lateinit var epgLabel: TextView
    lateinit var showPasswordButton: Button
    lateinit var chooseFileButton: Button
    lateinit var resultText: TextView
    lateinit var accountStatusText: TextView

    var passwordVisible = false
    var isNewAccount = false
    // A save (connection test) is running.
    var isSaving = false
    /**
     * -1 means the form shows an unsaved login; otherwise it is an index into getLogins(), which
     * showAccount keeps valid or resets to -1.
     */
    var selectedIndex = -1
    var openedFromGuide = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_credenziali)
        accountStore = SettingsStore.getInstance(this)
        // Defaults to false when the extra is absent.
        openedFromGuide = intent.getBooleanExtra("in_guida", false)

        nameField = findViewById(R.id.nome_account)
        typeSpinner = findViewById(R.id.provider_tipo)
        hostField = findViewById(R.id.host)
        userField = findViewById(R.id.utente)
        passwordField = findViewById(R.id.password)
        epgField = findViewById(R.id.epg)
        hostLabel = findViewById(R.id.host_label)
        userLabel = findViewById(R.id.utente_label)
        passwordLabel = findViewById(R.id.password_label)
        epgLabel = findViewById(R.id.epg_label)
        showPasswordButton = findViewById(R.id.mostra)

        chooseFileButton = findViewById<Button>(R.id.scegli_file)

        // The index passed to CredenzialiClickHandler selects the action for each button
        chooseFileButton.setOnClickListener(CredenzialiClickHandler(this, 0))

        resultText = findViewById(R.id.esito)
        accountStatusText = findViewById(R.id.account_stato)

        // The order of these two entries matters: position 1 is treated as playlist both here in
        // updateFieldVisibility and in showAccount's setSelection.
        typeSpinner.adapter =
            ArrayAdapter(
                this,
                android.R.layout.simple_spinner_item,
                listOf(
                    getString(R.string.provider_tipo_xtream),
                    getString(R.string.provider_tipo_playlist),
                ),
            ).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }
        // Re-applies the labels and the field chain whenever the selected type changes.
        typeSpinner.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    updateFieldVisibility()
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }

        // Example: with 3 logins and an active index of 5, coerceIn gives 2; with no logins the
        // index is -1, which opens an empty new-login form.
        val accounts = accountStore.getLogins()
        selectedIndex =
            if (accounts.isEmpty()) {
                -1
            } else {
                accountStore.getActiveLoginIndex().coerceIn(0, accounts.lastIndex)
            }
        // This must run after the spinner adapter is set, because showAccount selects a spinner
        // position and updateFieldVisibility reads it.
        showAccount(selectedIndex)

        showPasswordButton.setOnClickListener(CredenzialiClickHandler(this, 1))

        val save = findViewById<Button>(R.id.salva)
        save.setOnClickListener(CredenzialiClickHandler(this, 2))
        findViewById<Button>(R.id.nuovo).setOnClickListener(CredenzialiClickHandler(this, 3))
        findViewById<Button>(R.id.precedente).setOnClickListener(CredenzialiClickHandler(this, 4))
        findViewById<Button>(R.id.successivo).setOnClickListener(CredenzialiClickHandler(this, 5))
        findViewById<Button>(R.id.elimina).setOnClickListener(CredenzialiClickHandler(this, 6))

        if (openedFromGuide) {
            findViewById<TextView>(R.id.titolo).text =
                getString(
                    R.string.guida_titolo_sorgente,
                    getString(R.string.guida_passo_quattro),
                    getString(R.string.guida_sorgente_titolo),
                )
            // In guide mode only a single source is edited, so moving between logins, adding and
            // deleting are hidden, along with the status line.
            listOf<Int>(R.id.precedente, R.id.successivo, R.id.nuovo, R.id.elimina)
                .forEach { findViewById<Button>(it).visibility = View.GONE }
            accountStatusText.visibility = View.GONE
        }
        save.requestFocus()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Results for other requests and cancelled picks are ignored.
        if (requestCode != 91 || resultCode != RESULT_OK) return

        // A result with no data URI leaves the form unchanged.
        val uri = intent?.data ?: return
        try {
            // Any exception is swallowed, so the URI is still written into the host field even if
            // the permission could not be kept.
            contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } catch (_: Exception) {
        }
        hostField.setText(uri.toString())

        // Display name from the provider, otherwise the last path segment
        val fileName = contentResolver.query(uri, null, null, null, null)
            ?.use { cursor ->
                cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME).takeIf { it >= 0 }
                    ?.let { col -> if (cursor.moveToFirst()) cursor.getString(col) else null }
            } ?: uri.lastPathSegment?.substringAfterLast('/')
            ?: ""

        // If neither the provider nor the URI gives a name, an empty string is passed.
        resultText.text = getString(R.string.provider_file_scelto, fileName)
    }

    /**
     * The labels switch to the optional wording for playlists, and the EPG row shows only for
     * playlists. The visible fields are then chained in order. Example: for Xtream the EPG field
     * is hidden, so the chain runs from name to password, and password gets DONE; for a playlist,
     * EPG is last and gets DONE.
     */
    fun updateFieldVisibility() {
        val playlist = typeSpinner.selectedItemPosition == 1
        hostLabel.setText(if (playlist) R.string.provider_playlist_url else R.string.provider_host)
        userLabel.setText(if (playlist) R.string.provider_utente_facoltativo else R.string.provider_utente)
        passwordLabel.setText(if (playlist) R.string.provider_password_facoltativa else R.string.provider_password)
        epgLabel.visibility = if (playlist) View.VISIBLE else View.GONE
        epgField.visibility = if (playlist) View.VISIBLE else View.GONE
        val inputs = listOf(nameField, hostField, userField, passwordField, epgField)
        val visibleInputs = inputs.filter { it.visibility == View.VISIBLE }
        visibleInputs.forEachIndexed { index, field ->
            val next = visibleInputs.getOrNull(index + 1)
            // The soft keyboard does not open on focus alone; clicks on a field go to
            // ClickDispatcher instead.
            field.showSoftInputOnFocus = false
            field.setOnClickListener(ClickDispatcher(this, 2, field))
            field.setOnKeyListener(KeyNavigationListener3(1))
            field.imeOptions = if (next != null) EditorInfo.IME_ACTION_NEXT else EditorInfo.IME_ACTION_DONE
            field.setOnEditorActionListener(CredentialsEditorListener(next, this, field))
        }
        chooseFileButton.visibility = if (playlist) View.VISIBLE else View.GONE
    }

    /**
     * The status counts from 1. Example: index 0 of 3 logins, which is also the active one, gives
     * the arguments 1 and 3 to the "attivo" string.
     */
    fun updateAccountStatus() {
        val accounts = accountStore.getLogins()
        accountStatusText.text =
            when {
                isNewAccount || selectedIndex !in accounts.indices ->
                    getString(R.string.provider_account_nuovo)

                selectedIndex == accountStore.getActiveLoginIndex() ->
                    getString(R.string.provider_account_attivo, selectedIndex + 1, accounts.size)

                else ->
                    getString(R.string.provider_account_da_attivare, selectedIndex + 1, accounts.size)
            }
    }

    /**
     * getOrNull turns -1 or any out-of-range index into an empty form with isNewAccount true. A
     * type other than "playlist", or a null type, selects Xtream. Any earlier result message is
     * cleared.
     */
    fun showAccount(index: Int) {
        val account = accountStore.getLogins().getOrNull(index)
        isNewAccount = account == null
        selectedIndex = account?.let { index } ?: -1
        nameField.setText(account?.name.orEmpty())
        hostField.setText(account?.host.orEmpty())
        userField.setText(account?.user.orEmpty())
        passwordField.setText(account?.password.orEmpty())
        epgField.setText(account?.epgUrl.orEmpty())
        typeSpinner.setSelection(if (account?.type == "playlist") 1 else 0)
        updateFieldVisibility()
        resultText.text = ""
        updateAccountStatus()
    }

    /**
     * Navigation wraps around the list. Example with 3 logins: from 0 with delta -1, (3+0-1)%3
     * gives 2; from 2 with delta +1, 6%3 gives 0. When the form holds an unsaved login, navigation
     * starts from the active index.
     */
    fun selectRelative(delta: Int) {
        val accounts = accountStore.getLogins()
        if (accounts.isEmpty()) return
        val current = selectedIndex.takeIf { it in accounts.indices } ?: accountStore.getActiveLoginIndex()
        showAccount((accounts.size + current + delta) % accounts.size)
    }
}
