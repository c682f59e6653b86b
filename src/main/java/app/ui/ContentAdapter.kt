/*
 * Binds a list of HomeElement entries into a RecyclerView grid, using one card layout for the
 * whole adapter, chosen by continuaAVedere, rather than one per item. Each full bind first
 * preloads covers for the next few positions. It then loads its own cover through Glide at a fixed
 * dimension size, sets the title and extra text, and attaches click, key and focus listeners built
 * from the constructor callbacks and the current focusedPosition. prefetchedUpTo remembers how far
 * preloading has reached, so later binds skip that work. A payload bind carrying "preferito" only
 * refreshes the favourite star on poster cards.
 */
package app.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import it.sylavan.app.R
import kotlin.math.max
import kotlin.math.min

/** Adapter multi-vista della griglia: layout poster (1) o continua-a-guardare (2). */
class ContentAdapter(
    val continuaAVedere: Boolean,
    private val itemCallbacks: RowFocusManager,
    private val prefetchConfig: RenderingBudget,
    private val favoritesProvider: HomeTask,
    val onItemClick: HomeCallback,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigning a new list does not notify the adapter, so callers must issue the notify calls
     * themselves.
     */
    var items: List<HomeElement> = emptyList()
    /** Indice passato ai listener di tasti e di fuoco di ogni card. */
    var focusedPosition = 0

    /** Ultima posizione già precaricata, -1 se nessuna. */
    var prefetchedUpTo = -1

    init {
        // Stable ids let RecyclerView match views to items across updates; the ids come from
        // hashing each element's key in getItemId.
        setHasStableIds(true)
    }

    override fun getItemCount() = items.size
    /**
     * Two keys with equal hashCode values map to the same id.
     */
    override fun getItemId(position: Int) = items[position].key.hashCode().toLong()

    /**
     * Every position reports the same type, so one adapter never mixes poster and
     * continue-watching cards.
     */
    override fun getItemViewType(position: Int) = if (continuaAVedere) 2 else 1

    /**
     * viewType 2 gets the continue-watching layout and any other value gets the poster layout;
     * attachToRoot is false because RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 2) {
            ChannelHolder(inflater.inflate(R.layout.item_continua, parent, false))
        } else {
            MediaViewHolder(inflater.inflate(R.layout.item_poster, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (holder is ChannelHolder) {
            val cover = holder.cover
            val rootView = holder.rowView
            val remaining = holder.remaining
            val progressBar = holder.progressBar
            // The same pixel size and centerCrop are used for the visible load and for the
            // preloads, which lets the later load find the preloaded image in Glide's cache.
            val larghezza = cover.resources.getDimensionPixelSize(R.dimen.continua_larghezza)
            val altezza = cover.resources.getDimensionPixelSize(R.dimen.continua_altezza)
            prefetchImages(cover, position, larghezza, altezza)
            holder.title.text = item.name
            val tipo = item.type
            // Type "d" gets a placeholder drawable; other types use 0, meaning no fallback image.
            val fallback = if (tipo == "d") R.drawable.segnaposto_diretta else 0
            val logo = item.coverUrl
            if (logo.isNotEmpty()) {
                var rb: RequestBuilder<*> = Glide.with(cover)
                    .load(logo)
                if (fallback != 0) {
                    // The fallback shows while loading and also if the load fails.
                    rb = rb.placeholder(fallback).error(fallback)
                }
                rb.centerCrop().override(larghezza, altezza).into(cover)
            } else {
                // Clearing cancels any request still aimed at this recycled view, so an image from
                // an earlier item cannot land on it.
                Glide.with(cover).clear(cover)
                if (fallback != 0) cover.setImageResource(fallback) else cover.setImageDrawable(null)
            }
            val durata = item.duration
            // The percentage is position over duration: position 1800 with duration 3600 gives 50.
            // A zero duration gives 0, and coerceIn clamps results outside 0..100.
            progressBar.setProgress((if (durata > 0) (100 * item.position / durata).toInt() else 0).coerceIn(0, 100))
            remaining.text = if (tipo == "d") {
                item.category // sulle dirette si mostra la categoria
            } else {
                val recap = item.recapLabel.takeIf { it.isNotEmpty() }
                val left = if (durata > 0) {
                    // Remaining whole minutes, truncated: duration 3600 and position 3000 give 10.
                    // A position past the end gives a negative value, which is shown as 0.
                    val minutes = ((durata - item.position) / 60).toInt()
                    remaining.context.getString(R.string.restano_min, if (minutes < 0) 0 else minutes)
                } else null
                // Joins the recap label and the minutes text with a middle dot; either may be
                // missing, and if both are missing the text is empty.
                listOfNotNull(recap, left).joinToString(" \u00b7 ")
            }
            // The last argument differs between the two card types: 5 here, 6 for poster cards.
            rootView.setOnClickListener(ActionClickListener(this, item, holder, 5))
            // Listeners get focusedPosition as it is at bind time, so a later change affects only
            // cards bound afterwards.
            val stableId = focusedPosition
            // View.NO_ID clears any explicit left/right target left by an earlier bind.
            rootView.setNextFocusLeftId(View.NO_ID)
            rootView.setNextFocusRightId(View.NO_ID)
            rootView.setOnKeyListener(GridKeyListener(itemCallbacks, position, stableId))
            rootView.setOnFocusChangeListener(FocusScaleListener(itemCallbacks, stableId, position))
            // Returning here keeps the poster code below from running for continue-watching
            // holders.
            return
        }
        (holder as MediaViewHolder).apply {
            val cover = coverImage
            val card = rootView
            val larghezza = cover.resources.getDimensionPixelSize(R.dimen.poster_larghezza)
            val altezza = cover.resources.getDimensionPixelSize(R.dimen.poster_altezza)
            prefetchImages(cover, position, larghezza, altezza)
            titleText.text = item.name
            if (item.coverUrl.isNotEmpty()) {
                Glide.with(cover)
                    .load(item.coverUrl)
                    .centerCrop()
                    .override(larghezza, altezza).into(cover)
            } else {
                Glide.with(cover).clear(cover)
                cover.setImageDrawable(null)
            }
            // The favourite set is fetched from favoritesProvider on every bind and must be a Set,
            // or the cast throws. The star shows only when the set holds this item's key.
            starView.visibility =
                if ((favoritesProvider.invoke() as Set<*>).contains(item.key)) View.VISIBLE else View.GONE
            // this@ContentAdapter is needed because inside apply, this is the holder.
            card.setOnClickListener(ActionClickListener(this@ContentAdapter, item, this, 6))
            val stableId = focusedPosition
            card.setNextFocusLeftId(View.NO_ID)
            card.setNextFocusRightId(View.NO_ID)
            card.setOnKeyListener(GridKeyListener(itemCallbacks, position, stableId))
            card.setOnFocusChangeListener(FocusScaleListener(itemCallbacks, stableId, position))
        }
    }

    // Aggiornamento parziale: se cambia solo lo stato preferito si aggiorna soltanto l'indicatore.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Other payloads, an empty payload list, or a continue-watching holder all fall back to a
        // full bind.
        if (payloads.contains("preferito") && holder is MediaViewHolder) {
            holder.starView.visibility =
                if ((favoritesProvider.invoke() as Set<*>).contains(items[position].key)) View.VISIBLE else View.GONE
        } else {
            onBindViewHolder(holder, position)
        }
    }

    /**
     * Precarica le copertine delle prossime [RenderingBudget.preloadImmaginiHome] posizioni
     * oltre quella mostrata, saltando quelle già precaricate.
     */
    private fun prefetchImages(target: ImageView, position: Int, larghezza: Int, altezza: Int) {
        // end is capped at the last index: position 10, a preload count of 5 and 12 items give
        // min(15, 11) = 11.
        val end = min(position + prefetchConfig.preloadImmaginiHome, items.lastIndex)
        // si riparte dopo l'ultima posizione già precaricata
        var i = max(position + 1, prefetchedUpTo + 1)
        // Binding position 3 after preloading up to 15 gives i = 16, which is past end = 8, so
        // scrolling back preloads nothing.
        if (i > end) return
        while (i <= end) {
            // Items without a cover URL are skipped but still count as covered.
            val coverUrl = items[i].coverUrl.takeIf { it.isNotEmpty() }
            if (coverUrl != null) {
                val request = Glide.with(target).load(coverUrl).centerCrop()
                    .override(larghezza, altezza)
                // preload() fetches into Glide's cache without drawing anything; target only ties
                // the request to that view's lifecycle.
                request.preload()
            }
            i++
        }
        // The whole window is recorded even when some items had no URL.
        prefetchedUpTo = end
    }
}
