/*
 * Handles the detail screen's buttons, choosing by action: 0 shows the plot in a dimmed dialog, 1
 * toggles the favourite state in the archive and relabels the button, 2 lists the distinct seasons
 * as buttons in a dialog, and any other value starts playback. Sizing, season clicks and dismissal
 * are handed to separate listener classes, each given the activity or dialog it needs.
 */
package app.ui

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import it.sylavan.app.R
import it.sylavan.app.SchedaActivity
import kotlin.jvm.internal.Ref

internal class SchedaClickListener(private val activity: SchedaActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                // A blank plot opens no dialog at all.
                if (!activity.plot.isBlank()) {
                    val dialog = Dialog(activity)
                    dialog.setContentView(R.layout.dialog_descrizione)
                    dialog.findViewById<TextView>(R.id.titolo_dialogo).text = activity.titleView.text
                    dialog.findViewById<TextView>(R.id.testo_dialogo).text = activity.plot
                    dialog.window?.apply {
                        setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
                        addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                        // Reassigning attributes applies the changed dim amount to the window.
                        attributes = attributes.also { it.dimAmount = 0.78f }
                    }
                    dialog.setOnShowListener(DialogSizer(activity, dialog))
                    // The dismiss listener receives 1 here, while the season dialog passes 0.
                    dialog.setOnDismissListener(DialogDismissListener(1, activity))
                    dialog.show()
                }
            }
            1 -> {
                val favorito = activity.archivio.isFavorite(activity.contentId, activity.contentType)
                activity.archivio.setFavorite(activity.contentId, activity.contentType, !favorito)
                // The label is chosen from the state before the toggle: if the item was a
                // favourite it has just been removed and the button shows hero_preferiti,
                // otherwise nei_preferiti.
                activity.favoriteButton.text = activity.getString(
                    if (favorito) R.string.hero_preferiti else R.string.nei_preferiti
                )
            }
            2 -> {
                // Seasons are deduplicated and sorted ascending, so episodes in seasons 2, 1, 2
                // give buttons for 1 then 2.
                val stagioni = activity.episodes.map { it.season }.distinct().sorted()
                // With no episodes, no dialog is shown.
                if (stagioni.isNotEmpty()) {
                    val dialog = Dialog(activity)
                    dialog.setContentView(R.layout.dialog_stagioni)
                    dialog.window?.apply {
                        setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
                        addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                        attributes = attributes.also { it.dimAmount = 0.72f }
                    }
                    val lista: LinearLayout = dialog.findViewById(R.id.elenco_stagioni)
                    val scroll: ScrollView = dialog.findViewById(R.id.scorrimento_stagioni)
                    val densita = activity.resources.displayMetrics.density
                    val target = Ref.ObjectRef<Button>()
                    for (stagione in stagioni) {
                        val tasto = Button(activity, null, 0, R.style.TastoSylaVan)
                        tasto.text = activity.getString(R.string.stagione_numero, stagione)
                        // Each button gets a 5 dp top margin converted to pixels; at density 2.0
                        // that is 10 px.
                        tasto.layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply { topMargin = (5 * densita).toInt() }
                        tasto.setOnClickListener(ClickListener(activity, stagione, dialog))
                        // The button for the selected season is kept and handed to the show
                        // listener; if no season matches, the reference stays null.
                        if (stagione == activity.selectedSeason) {
                            target.element = tasto
                        }
                        lista.addView(tasto)
                    }
                    dialog.setOnShowListener(DialogShowListener(dialog, densita, lista, scroll, target.element))
                    dialog.setOnDismissListener(DialogDismissListener(0, activity))
                    dialog.show()
                }
            }
            else -> {
                // A non-blank streamUrl is used directly; otherwise a movie URL is built from the
                // content id and extension.
                PlaybackLauncher.start(
                    activity,
                    activity.streamUrl.takeIf { !it.isBlank() }
                        ?: activity.xtream.buildMovieUrl(activity.contentId, activity.extension),
                    activity.title,
                    activity.contentType,
                    activity.contentId
                )
            }
        }
    }
}
