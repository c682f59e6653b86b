package app.ui

import android.app.Activity
import android.app.AlertDialog
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

/** Navigation and dialog helpers shared by the screens. */
object ActivityNavigator {

    /** Drops a technical language prefix such as "IT:" or "4K-US |" from a channel or category name. */
    @JvmStatic
    fun stripLanguagePrefix(name: String): String =
        CatalogSyncer.CHANNEL_PREFIX.replace(name, "").trim().ifEmpty { name }

    /**
     * Opens the list screen at [livello] ("cat_diretta", "cat_film", "cat_serie", "recenti" …);
     * [categoria] and [intestazione] are passed only when not empty, so the screen picks its own
     * title otherwise.
     */
    @JvmStatic
    fun openList(activity: Activity, livello: String, categoria: String, intestazione: String) {
        val intent = android.content.Intent(activity, it.sylavan.app.ElencoActivity::class.java).putExtra("livello", livello)
        if (categoria.isNotEmpty()) intent.putExtra("categoria", categoria)
        if (intestazione.isNotEmpty()) intent.putExtra("intestazione", intestazione)
        activity.startActivity(intent)
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * Shows a dialog with a title, a message and one button per item. A button runs its item's
     * action and closes the dialog; [focusIndex] picks the button that takes the focus, and
     * [onDismiss] runs whenever the dialog closes.
     */
    @JvmStatic
    fun showChoiceDialog(
        activity: Activity,
        title: String,
        message: String,
        items: List<ActionItem>,
        focusIndex: Int,
        onDismiss: (() -> Any?)?,
    ) {
        val row = LinearLayout(activity)
        row.orientation = LinearLayout.HORIZONTAL
        val dialog = AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setView(row)
            .create()
        val buttons = items.map { item ->
            Button(activity).also { button ->
                button.text = item.label
                button.isSelected = item.selected
                button.isFocusable = true
                button.setOnClickListener(ClickDispatcher(item, 3, dialog))
                row.addView(button, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            }
        }
        dialog.setOnDismissListener { onDismiss?.invoke() }
        dialog.show()
        buttons.getOrNull(focusIndex)?.requestFocus()
    }

    /**
     * Opens the details of a film or series (SchedaActivity), zooming from [from] when given and
     * fading otherwise.
     */
    @JvmStatic
    fun openDetail(activity: Activity, title: Title, from: android.view.View?) {
        val options = from?.let { android.app.ActivityOptions.makeScaleUpAnimation(it, 0, 0, it.width, it.height).toBundle() }
        activity.startActivity(
            android.content.Intent(activity, it.sylavan.app.SchedaActivity::class.java)
                .putExtra("tipo", title.type)
                .putExtra("id", title.id)
                .putExtra("nome", title.name)
                .putExtra("copertina", title.cover)
                .putExtra("estensione", title.extension)
                .putExtra("stream_url", title.streamUrl),
            options,
        )
        if (from == null) activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }
}
