/*
 * Saves a provider login from the credentials screen. It first checks the login off the main
 * thread. It then writes it into the stored list by replacing the selected entry or appending it,
 * and makes it active. When the login differs from the original or stored one, it clears TV data,
 * resets the sync time and queues a replacing sync.
 */
package app.ui

import android.app.Activity
import androidx.lifecycle.ActivityCoroutineBlock
import it.sylavan.app.CredenzialiActivity
import it.sylavan.app.HomeActivity
import it.sylavan.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveProviderCoroutine(
    private val activity: CredenzialiActivity,
    private val providers: List<ServerLogin>,
    private val provider: ServerLogin,
    private val original: ServerLogin?,
    private val stored: ServerLogin?,
) {
    suspend fun run() {
        val valid = withContext(Dispatchers.Default) {
            // The check must yield a Boolean, because any other value makes this cast throw.
            ActivityCoroutineBlock(provider, activity, 3).invoke(this) as Boolean
        }
        // The flag is cleared before the early return, so a failed check also ends the saving
        // state.
        activity.isSaving = false
        if (!valid) {
            activity.resultText.setText(activity.getString(R.string.provider_non_valido))
            return
        }

        val newList = ArrayList(providers)
        val index: Int
        if (!activity.isNewAccount) {
            val size = newList.size
            val selected = activity.selectedIndex
            // An out-of-range selection, such as -1, falls back to appending.
            if (selected >= 0 && selected < size) {
                newList[selected] = provider
                index = activity.selectedIndex
            } else {
                newList.add(provider)
                index = newList.size - 1
            }
        } else {
            newList.add(provider)
            index = newList.size - 1
        }

        activity.accountStore.saveLogins(newList)
        // The list is read back so the active login is the stored entry at index, and if none is
        // found, the active index is left unchanged.
        val active = activity.accountStore.getLogins().getOrNull(index)
        if (active != null) {
            activity.accountStore.prefs.edit().putInt("login_attivo", index).apply()
            activity.accountStore.saveActiveLogin(active)
        }

        activity.selectedIndex = index
        activity.isNewAccount = false

        val changeFlag = if (original == provider && stored == provider) 0 else 1
        val previous = original
        // enabled is false only when host, user and type all match the original, so a change in
        // any other field keeps it false, and it is passed to clearData.
        val enabled = !(previous != null && previous.host == provider.host && previous.user == provider.user && previous.type == provider.type)

        if (changeFlag == 0) {
            activity.resultText.setText(activity.getString(R.string.provider_salvato))
        } else {
            withContext(Dispatchers.Default) {
                ArchiveLoadCoroutine(activity, enabled, 0)
                    .load()
            }
            HomeActivity.Companion.cachedContent = null
            activity.accountStore.prefs.edit().putLong("ultima_sync", 0L).apply()
            SyncScheduler.enqueueSyncReplacing(activity)
            activity.resultText.setText(activity.getString(R.string.provider_salvato_nuovo))
        }

        activity.updateAccountStatus()
        // From the guide, the finished message is shown and the step ends 1400 ms later.
        if (activity.openedFromGuide) {
            activity.resultText.setText(activity.getString(R.string.guida_finita))
            // The result and finish run 1400 ms later on the result view's handler, so the
            // finished message stays visible first.
            activity.resultText.postDelayed({ activity.setResult(Activity.RESULT_OK); activity.finish() }, 1400L)
        }
    }
}
