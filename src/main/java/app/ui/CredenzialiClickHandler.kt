/*
 * Handles clicks on the provider credentials screen using the action code fixed at construction.
 * Code 0 opens a document picker and code 1 toggles password visibility. Code 2 validates the form
 * and saves it in a coroutine. Code 3 clears the form for a new account, codes 4 and 5 step
 * between accounts, and any other code asks before deleting the selected account. All state lives
 * on CredenzialiActivity: its fields, accountStore, selectedIndex and isSaving. Action 2 checks
 * isSaving when it starts and sets it before launching the save, so taps are ignored while it
 * stays true.
 */
package app.ui

import androidx.lifecycle.lifecycleScope
import app.tasks.ActionFunction
import it.sylavan.app.CredenzialiActivity
import it.sylavan.app.R
import kotlinx.coroutines.launch

class CredenzialiClickHandler(
    private val activity: CredenzialiActivity,
    private val action: Int
) : android.view.View.OnClickListener {

    override fun onClick(v: android.view.View) {
        when (action) {
            0 -> {
                val intent = android.content.Intent(android.content.Intent.ACTION_OPEN_DOCUMENT).apply {
                    addCategory(android.content.Intent.CATEGORY_OPENABLE)
                    type = "*/*"
                    putExtra(android.content.Intent.EXTRA_MIME_TYPES, arrayOf(
                        "audio/x-mpegurl", "application/x-mpegurl", "application/vnd.apple.mpegurl",
                        "application/json", "text/plain"))
                    addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                // Picker activities from the TV framework stub package are left out. With none
                // left, an error text is shown. With exactly one, the intent is pinned to that
                // activity. Otherwise the system picks the handler.
                val senzaStub = activity.packageManager
                    .queryIntentActivities(intent, 0)
                    .filterNot { it.activityInfo.packageName == "com.android.tv.frameworkpackagestubs" }
                when {
                    senzaStub.isEmpty() ->
                        activity.resultText.text = activity.getString(R.string.provider_senza_selettore)
                    senzaStub.size == 1 -> {
                        val app = senzaStub.first()
                        intent.setClassName(app.activityInfo.packageName, app.activityInfo.name)
                        // Starting the activity can still throw, for example when the resolved
                        // activity cannot be launched. That case shows the same error text as an
                        // empty result.
                        try { activity.startActivityForResult(intent, 91) }
                        catch (e: Exception) {
                            activity.resultText.text = activity.getString(R.string.provider_senza_selettore)
                        }
                    }
                    else -> try { activity.startActivityForResult(intent, 91) }
                        catch (e: Exception) {
                            activity.resultText.text = activity.getString(R.string.provider_senza_selettore)
                        }
                }
            }
            1 -> {
                // Only the variation bits of inputType are compared. A hidden-password variation
                // switches the field to visible, and any other variation switches it to hidden.
                val passwordNascosta = (activity.passwordField.inputType and
                    android.text.InputType.TYPE_MASK_VARIATION) ==
                    android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
                activity.passwordField.inputType =
                    if (passwordNascosta) {
                        android.text.InputType.TYPE_CLASS_TEXT or
                            android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    } else {
                        android.text.InputType.TYPE_CLASS_TEXT or
                            android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
                    }
                // The cursor is moved to the end of the text after inputType changes.
                activity.passwordField.setSelection(activity.passwordField.text.length)
            }
            2 -> {
                if (activity.isSaving) {
                    return
                }
                var url = activity.hostField.text.toString().trim()
                if (!url.startsWith("content://", ignoreCase = true)) {
                    url = url.trimEnd('/')
                }
                val username = activity.userField.text.toString().trim()
                val password = activity.passwordField.text.toString().trim()
                val epgUrl = activity.epgField.text.toString().trim()
                val name = activity.nameField.text.toString().trim()
                    .ifEmpty { activity.getString(R.string.provider_account_predefinito) }
                // Spinner position 1 means a playlist account, and every other position is treated
                // as xtream.
                val type = if (activity.typeSpinner.selectedItemPosition
                    == 1) "playlist" else "xtream"

                // A playlist needs only a URL. An xtream account also needs a non-empty username
                // and password.
                if (url.isEmpty() || (type != "playlist" && (username.isEmpty() || password.isEmpty()))) {
                    activity.resultText.text = activity.getString(R.string.provider_mancante)
                    return
                }
                if (!url.startsWith("content://", ignoreCase = true)
                    && !url.startsWith("http://")
                    && !url.startsWith("https://")) {
                    url = "https://$url"
                    activity.hostField.setText(url)
                }

                val accounts = activity.accountStore.getLogins()
                val activeId = activity.accountStore.getActiveLogin()
                // previous is null when selectedIndex is -1 or out of range. It is read, together
                // with the logins and the active id, before the coroutine starts.
                val previous = accounts.getOrNull(activity.selectedIndex)
                val updated = ServerLogin(name, url, username, password, type, epgUrl)
                // isSaving is set before the launch so the guard at the top of this branch rejects
                // repeat taps. The coroutine runs in the activity's lifecycle scope.
                activity.isSaving = true
                activity.resultText.text = activity.getString(R.string.provider_in_prova)
                activity.lifecycleScope.launch {
                    SaveProviderCoroutine(activity, accounts, updated, activeId, previous).run()
                }
            }
            3 -> {
                // The limit of 5 is checked against the stored logins, and the same number is
                // passed into the message text.
                if (activity.accountStore.getLogins().size
                    >= 5) {
                    activity.resultText.text = activity.getString(
                        R.string.provider_troppi_account, 5)
                } else {
                    activity.nameField.setText("")
                    activity.hostField.setText("")
                    activity.userField.setText("")
                    activity.passwordField.setText("")
                    activity.epgField.setText("")
                    activity.typeSpinner.setSelection(0)
                    activity.resultText.text = ""
                    activity.isNewAccount = true
                    // With selectedIndex at -1, the next save passes a null previous account.
                    activity.selectedIndex = -1
                    activity.updateAccountStatus()
                    activity.hostField.requestFocus()
                }
            }
            4 -> activity.selectRelative(-1)
            5 -> activity.selectRelative(1)
            else -> {
                // Nothing happens when no stored account sits at selectedIndex, as after action 3
                // has set it to -1.
                val account = activity.accountStore.getLogins().getOrNull(activity.selectedIndex)
                    ?: return
                // Only the delete item carries ActionFunction(1, activity). The cancel item has no
                // action.
                ActivityNavigator.showChoiceDialog(
                    activity,
                    activity.getString(R.string.provider_elimina_titolo, account.name),
                    activity.getString(R.string.provider_elimina_messaggio),
                    listOf(
                        ActionItem(activity.getString(R.string.annulla)),
                        ActionItem(activity.getString(R.string.elimina), true,
                            ActionFunction(1, activity))
                    ),
                    0,
                    null
                )
            }
        }
    }
}
