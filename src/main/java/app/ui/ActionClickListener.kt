/*
 * Dispatches clicks from several screens through one View.OnClickListener. The value of kind picks
 * the branch and decides what context, arg1 and arg2 are cast to. Each kind must be paired with
 * matching objects, because every cast is unchecked and a mismatch throws ClassCastException only
 * when the view is clicked. Any kind other than 0 to 6 falls to the else branch and is treated as
 * a Choice click.
 */
package app.ui

import android.app.Dialog
import android.content.Intent
import android.view.View
import it.sylavan.app.BenvenutoActivity
import it.sylavan.app.ElencoActivity
import it.sylavan.app.HomeActivity
import it.sylavan.app.OraInTvActivity
import it.sylavan.app.PinActivity
import it.sylavan.app.R
import it.sylavan.app.RiproduzioneActivity
import androidx.lifecycle.lifecycleScope
import app.pin.PinGate
import kotlin.jvm.internal.Ref
import app.ui.RigaOraInTv as OraInTvRow
import app.ui.MultiTypeAdapter as CategoryAdapter
import app.ui.BackgroundTask as ChoiceDialogListener
import app.ui.ContentAdapter as MediaAdapter
import app.ui.Scelta as Choice
import kotlinx.coroutines.launch

// Gestore dei clic condiviso da più schermate; kind sceglie l'azione
class ActionClickListener(val context: Any?, val arg1: Any?, val arg2: Any?, val kind: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            // Toglie un canale dai preferiti nell'elenco
            3 -> {
                val elencoActivity = context as ElencoActivity
                val item = arg1 as OraInTvRow
                val remove = arg2 as ElencoAction
                // The flag is cleared in the database before remove.invoke runs. The "d" argument
                // is passed as it stands.
                elencoActivity.database.setFavorite(item.idCanale, "d", false)
                remove.invoke()
            }

            // Conferma della lingua nella schermata di benvenuto
            0 -> {
                val benvenutoActivity = context as BenvenutoActivity
                val lang = arg1 as String
                val current = arg2 as String
                // currentPage is set before showPage(1), and setAppLocale runs only when the
                // picked language differs. For example, lang "it" with current "it" goes straight
                // to page 1 without a locale change.
                benvenutoActivity.currentPage = 1
                if (lang != current) {
                    LocaleUtils.setAppLocale(lang)
                }
                benvenutoActivity.showPage(1)
            }

            // Apre la categoria scelta nell'elenco
            1 -> {
                val holder = context as CategoryViewHolder
                val activity = arg1 as ElencoActivity
                val select = arg2 as MediaGroup
                val name = select.name
                val id = select.id
                // bindingAdapterPosition is -1 (RecyclerView.NO_POSITION) while the holder has no
                // adapter position, and such a click does nothing.
                val holderpos = holder.bindingAdapterPosition
                if (holderpos != -1) {
                    // pendingPosition is stored before the PIN check, so it is set both when the
                    // PIN screen opens and when the category opens directly.
                    activity.pendingPosition = holderpos
                    // An adult category opens only after the right PIN (ElencoActivity.onActivityResult).
                    if (PinGate.asksPin(activity.repository, name)) {
                        activity.pinRequest = this
                        activity.startActivityForResult(Intent(activity, PinActivity::class.java), ElencoActivity.RICHIESTA_PIN)
                        return
                    }
                    // Only "cat_diretta" and "cat_film" are matched, and any other level opens the
                    // "serie" list. Every path passes the name through stripLanguagePrefix.
                    val sectionKey = activity.level
                    if (sectionKey == "cat_diretta") {
                        val intent = Intent(activity, OraInTvActivity::class.java).putExtra("categoria", id)
                        activity.startActivity(intent.putExtra("nome", ActivityNavigator.stripLanguagePrefix(name)))
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    } else if (sectionKey == "cat_film") {
                        ActivityNavigator.openList(activity, "film", id, ActivityNavigator.stripLanguagePrefix(name))
                    } else {
                        ActivityNavigator.openList(activity, "serie", id, ActivityNavigator.stripLanguagePrefix(name))
                    }
                }
            }

            // Chiede conferma prima di nascondere una categoria
            2 -> {
                val holder = context as CategoryViewHolder
                val adapter = arg1 as CategoryAdapter
                val select = arg2 as MediaGroup
                val activity = adapter.host as ElencoActivity
                val holderpos = holder.bindingAdapterPosition
                if (holderpos == -1) {
                    return
                }
                // choiceRef starts false and is shared by the hide action and
                // ChoiceDialogListener, so both see whether hide was picked.
                val choiceRef = Ref.BooleanRef()
                val titolo =
                    activity.getString(
                        R.string.nascondi_categoria_titolo,
                        ActivityNavigator.stripLanguagePrefix(select.name)
                    )
                val spiega = activity.getString(R.string.nascondi_categoria_spiega)
                // Cancel has no callback. Hide sets choiceRef first, then launches
                // HideCategoryCoroutine in lifecycleScope, which is cancelled with the activity.
                // It uses the holderpos captured at click time rather than re-reading it when the
                // coroutine runs.
                val azioni = arrayOf(
                    ActionItem(activity.getString(R.string.annulla)),
                    ActionItem(
                        activity.getString(R.string.nascondi),
                        true,
                        { choiceRef.element = true; activity.lifecycleScope.launch { HideCategoryCoroutine(holder, holderpos, adapter, activity, select).run() } }
                    )
                )
                ActivityNavigator.showChoiceDialog(
                    activity,
                    titolo,
                    spiega,
                    azioni.toList(),
                    0,
                    ChoiceDialogListener(choiceRef, activity, holder, 1)
                )

            }

            5 -> {
                val adapter = context as MediaAdapter
                val item = arg1 as HomeElement
                val holder = arg2 as ChannelHolder
                // Kinds 5 and 6 differ only in the boolean passed to onItemClick (false here, true
                // below) and in which view is handed over.
                adapter.onItemClick.invoke(item, false, holder.itemView)
            }

            6 -> {
                val adapter = context as MediaAdapter
                val item = arg1 as HomeElement
                val holder = arg2 as MediaViewHolder
                adapter.onItemClick.invoke(item, true, holder.rootView)
            }

            // Aggiunge o toglie l'elemento in evidenza dai preferiti
            4 -> {
                val homeActivity = context as HomeActivity
                val key = arg1 as String
                val item = arg2 as HomeElement
                // If key is already a favourite, adesso is false and the key is removed; otherwise
                // adesso is true and the key is added. For example, {"a"} with key "a" gives {}
                // and writes false.
                val adesPrima = key in homeActivity.favoriteKeys
                val adesso = !adesPrima
                // The archive write uses item.elementId and item.type, while the in-memory set
                // uses the key taken from arg1.
                homeActivity.archivio.setFavorite(item.elementId, item.type, adesso)
                val nuovoInsieme = if (adesPrima) homeActivity.favoriteKeys.minus(
                    key
                ) else homeActivity.favoriteKeys.plus(
                    key
                )
                homeActivity.favoriteKeys = nuovoInsieme

                // cachedContent keeps its rows but takes the new favourites set, and it stays null
                // when it was null.
                HomeActivity.cachedContent = HomeActivity.cachedContent?.let { HomeFotografia(it.righe, nuovoInsieme) }
                homeActivity.heroFavorite.setText(
                    if (adesso) homeActivity.getString(R.string.hero_preferito_attivo)
                    else homeActivity.getString(R.string.hero_preferiti)
                )
                val rowsAdapter = homeActivity.rowsAdapter
                // Every row is notified with the payload "preferiti", so 4 rows gives positions 0
                // to 3. Nothing is notified when the adapter is null or has no rows.
                if (rowsAdapter != null && rowsAdapter.rows.size > 0) {
                    val size = rowsAdapter.rows.size
                    rowsAdapter.notifyItemRangeChanged(0, size, "preferiti")
                }
                // The favourites row is rebuilt from the archive on the next load.
                homeActivity.refreshWhenVisible()
            }

            else -> {
                val choice = context as Choice
                val dialog = arg1 as Dialog
                val playerActivity = arg2 as RiproduzioneActivity
                // The choice is applied first, then the dialog is dismissed, and updatePlayerUi
                // runs last, after the change.
                choice.applica.invoke()
                dialog.dismiss()
                playerActivity.updatePlayerUi()
            }
        }
    }
}
