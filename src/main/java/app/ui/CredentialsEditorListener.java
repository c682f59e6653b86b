/*
 * Handles the keyboard action key on the credentials screen. The next action hands focus to the
 * username field and keeps the keyboard up. The done action closes the keyboard and moves focus to
 * the save button. Both actions report the event as handled, so the default IME behaviour does not
 * also run for them.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import it.sylavan.app.CredenzialiActivity;
import it.sylavan.app.R;

public final class CredentialsEditorListener implements TextView.OnEditorActionListener {
    public final EditText passwordField;
    public final CredenzialiActivity activity;
    public final EditText usernameField;

    public CredentialsEditorListener(EditText usernameField, CredenzialiActivity activity,
                                     EditText passwordField) {
        this.usernameField = usernameField;
        this.activity = activity;
        this.passwordField = passwordField;
    }

    @Override
    public final boolean onEditorAction(final TextView view, final int actionId, final KeyEvent keyEvent) {
        switch (actionId) {
            // IME_ACTION_NEXT focuses usernameField with the caret at the end and shows the
            // keyboard. It is consumed even when the field is null.
            case EditorInfo.IME_ACTION_NEXT: {
                final EditText editText = this.usernameField;
                if (editText != null) {
                    editText.requestFocus();
                    // Putting the caret after the existing text makes typing append to it rather
                    // than insert at the start.
                    editText.setSelection(editText.getText().length());
                    InputMethodManager service = this.activity.getSystemService(InputMethodManager.class);
                    if (service != null) {
                        service.showSoftInput(editText, 0);
                    }
                }
                return true;
            }
            // IME_ACTION_DONE hides the keyboard using passwordField's window token, then
            // focuses the save button.
            case EditorInfo.IME_ACTION_DONE: {
                InputMethodManager service = this.activity.getSystemService(InputMethodManager.class);
                if (service != null) {
                    service.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
                }
                // The activity's findViewById result is used directly, so a layout without the
                // salva id throws here.
                this.activity.findViewById(R.id.salva).requestFocus();
                return true;
            }
            default: {
                // Any other action returns false, so the default handling still applies.
                return false;
            }
        }
    }
}
