/*
 * Serves clicks for several screens from one listener, where kind decides how target and value are
 * cast and what happens. Kind 0 opens the screen for a side-menu section, 1 edits the search query
 * and reschedules a delayed search, and 2 focuses a text field and opens the soft keyboard. Kind 3
 * runs a dialog action and dismisses the dialog, 4 applies a language, 5 applies a content filter,
 * and any other kind plays a channel row or goes fullscreen. Callers must pass objects matching
 * the kind, or the cast throws ClassCastException on click.
 */
package app.ui

import android.app.Dialog
import android.content.Intent
import android.view.View
import it.sylavan.app.CercaActivity
import it.sylavan.app.CredenzialiActivity
import it.sylavan.app.ElencoActivity
import it.sylavan.app.HomeActivity
import it.sylavan.app.ImpostazioniActivity
import it.sylavan.app.LinguaActivity
import it.sylavan.app.OraInTvActivity

/**
 * Click listener shared by several screens: side menu navigation, the search
 * keyboard, credential fields, dialog actions, language choice, filters and
 * the "Ora in TV" rows. [kind] selects the behaviour.
 */
internal class ClickDispatcher(
    private val target: Any?,
    private val kind: Int,
    private val value: Any?
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val sidebar = target as SidebarController
                val section = value as MenuSection
                val context = sidebar.owner
                // Clicking the section already selected does nothing, so the current screen is not
                // started again.
                if (section == sidebar.selected) return
                when (section) {
                    MenuSection.HOME -> context.startActivity(Intent(context, HomeActivity::class.java))
                    // The four list sections all open ElencoActivity and differ only in the
                    // "livello" extra.
                    MenuSection.DIRETTA -> context.startActivity(android.content.Intent(context, ElencoActivity::class.java).putExtra(
                            "livello",
                            "cat_diretta"
                        ))
                    MenuSection.FILM -> context.startActivity(android.content.Intent(context, ElencoActivity::class.java).putExtra(
                            "livello",
                            "cat_film"
                        ))
                    MenuSection.SERIE -> context.startActivity(android.content.Intent(context, ElencoActivity::class.java).putExtra(
                            "livello",
                            "cat_serie"
                        ))
                    MenuSection.PREFERITI -> context.startActivity(android.content.Intent(context, ElencoActivity::class.java).putExtra(
                            "livello",
                            "preferiti"
                        ))
                    MenuSection.CERCA -> context.startActivity(Intent(context, CercaActivity::class.java))
                    MenuSection.IMPOSTAZIONI -> context.startActivity(Intent(context, ImpostazioniActivity::class.java))
                    // NESSUNA returns before the transition, so no animation or finish happens.
                    MenuSection.NESSUNA -> return
                }
                context.overridePendingTransition(
                    android.R.anim.fade_in,
                    android.R.anim.fade_out
                )
                // Only HOME finishes the current activity; other sections leave it on the back
                // stack.
                if (section == MenuSection.HOME) context.finish()
                return
            }
            1 -> {
                val target = this@ClickDispatcher.target as CercaActivity
                val value = this@ClickDispatcher.value as String
                val handler = target.mainHandler
                // Only the three key labels are special; any other label is appended as-is, e.g.
                // "A" appends A, and CANCELLA on an empty query changes nothing.
                when (value) {
                    "SPAZIO" -> target.query.append(' ')
                    "PULISCI" -> target.query.setLength(0)
                    "CANCELLA" -> if (target.query.isNotEmpty()) target.query.deleteCharAt(
                        target.query.length - 1
                    )
                    else -> target.query.append(value)
                }
                target.scritto.setText(target.query.toString())
                // Restart the delayed search after each key
                target.pendingSearch?.let(handler::removeCallbacks)
                val task = SearchFocusTask(target, 0)
                target.pendingSearch = task
                // Each key press replaces the pending task, so typing "ab" quickly runs only one
                // SearchFocusTask, 300 ms after the last key.
                handler.postDelayed(task, 300L)
                return
            }
            2 -> {
                val target = this@ClickDispatcher.target as CredenzialiActivity
                val value = this@ClickDispatcher.value as android.widget.EditText
                value.requestFocus()
                // The cursor is moved to the end of the existing text before the keyboard opens.
                value.setSelection(value.text.length)
                // If the system returns no InputMethodManager, the field keeps focus but no
                // keyboard is shown.
                target.getSystemService(android.view.inputmethod.InputMethodManager::class.java)?.showSoftInput(value, 0)
                return
            }
            3 -> {
                val target = this@ClickDispatcher.target as ActionItem
                val value = this@ClickDispatcher.value as Dialog
                // The action runs before the dialog is dismissed.
                target.action.invoke()
                value.dismiss()
                return
            }
            4 -> {
                val target = this@ClickDispatcher.target as MenuEntry
                val context = this@ClickDispatcher.value as LinguaActivity
                // The locale changes only when the chosen entry is not already active; the
                // language screen closes in either case.
                if (!target.active) LocaleUtils.setAppLocale(target.code)
                context.finish()
                return
            }
            5 -> {
                val target = this@ClickDispatcher.target as OraInTvActivity
                val value = this@ClickDispatcher.value as ContentFilter
                // The filter is stored first, then aggiornaFiltro and caricaElenco are called in
                // that order.
                target.filter = value
                target.aggiornaFiltro()
                target.caricaElenco()
                return
            }
            else -> {}
        }
        val target = this@ClickDispatcher.target as OraInTvActivity
        val value = this@ClickDispatcher.value as RigaOraInTv
        // A second click on the row of the channel already playing goes fullscreen; any other row,
        // or no player yet, starts that channel.
        if (target.idCanale == value.idCanale && target.player != null) {
            target.entraSchermoIntero()
        } else {
            target.riproduci(value.idCanale)
        }
    }
}
