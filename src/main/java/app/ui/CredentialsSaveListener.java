/*
 * Saves the text of three fields to the preferences held by SettingsStore, under the
 * opensubtitles_api_key, opensubtitles_user and opensubtitles_password keys. It then closes the
 * activity with RESULT_OK. All work happens in onClick, and the fields and the activity are fixed
 * at construction.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import it.sylavan.app.ServiziActivity;

public final class CredentialsSaveListener implements View.OnClickListener {
    public final SettingsStore prefs;
    public final EditText apiKeyField;
    public final EditText userField;
    public final EditText passwordField;
    public final ServiziActivity activity;

    public CredentialsSaveListener(SettingsStore prefs, EditText apiKeyField, EditText userField, EditText passwordField, ServiziActivity activity) {
        this.prefs = prefs;
        this.apiKeyField = apiKeyField;
        this.userField = userField;
        this.passwordField = passwordField;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        EditText apiKey = this.apiKeyField;
        EditText user = this.userField;
        EditText password = this.passwordField;
        ServiziActivity activity = this.activity;
        String text = apiKey.getText().toString();
        // The API key and the user name are trimmed of surrounding whitespace before saving. Each
        // key gets its own edit and apply.
        this.prefs.prefs.edit().putString("opensubtitles_api_key", kotlin.text.StringsKt.trim((CharSequence) text).toString()).apply();
        text = user.getText().toString();
        this.prefs.prefs.edit().putString("opensubtitles_user", kotlin.text.StringsKt.trim((CharSequence) text).toString()).apply();
        text = password.getText().toString();
        // The password is stored untrimmed, so leading or trailing spaces stay part of it.
        this.prefs.prefs.edit().putString("opensubtitles_password", text).apply();
        // setResult must come before finish so that the caller receives RESULT_OK.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
