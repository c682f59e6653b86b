/*
 * Loads the saved OpenSubtitles API key, user and password into three fields and hands the fields
 * to CredentialsSaveListener, which the save button runs when clicked; the API key field gets the
 * first focus.
 */
package it.sylavan.app

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import app.ui.CredentialsSaveListener
import app.ui.SettingsStore

/** Services: the OpenSubtitles API key, user and password, saved by CredentialsSaveListener. */
class ServiziActivity : AppCompatActivity() {

    lateinit var deposito: SettingsStore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_servizi)
        deposito = SettingsStore.getInstance(this)
        val apiKeyField = findViewById<EditText>(R.id.opensubtitles_chiave)
        val userField = findViewById<EditText>(R.id.opensubtitles_utente)
        val passwordField = findViewById<EditText>(R.id.opensubtitles_password)
        // A field starts empty when its preference was never written, since getString then returns
        // the "" default passed here.
        apiKeyField.setText(deposito.prefs.getString("opensubtitles_api_key", ""))
        userField.setText(deposito.prefs.getString("opensubtitles_user", ""))
        passwordField.setText(deposito.prefs.getString("opensubtitles_password", ""))
        val save = findViewById<Button>(R.id.salva)
        // The listener receives the fields themselves rather than their text at this moment,
        // together with the store and this activity.
        save.setOnClickListener(CredentialsSaveListener(deposito, apiKeyField, userField, passwordField, this))
        apiKeyField.requestFocus()
    }
}
