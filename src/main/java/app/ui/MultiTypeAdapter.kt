/*
 * Drives a RecyclerView list for eight list variants from one adapter class. The constructor fixes
 * variant, and every override switches on it to pick the host activity class, the row data class,
 * the layout and the listeners. Creation inflates the variant's layout from the host's inflater.
 * Binding casts items[position] and host to that variant's classes, fills the views and attaches
 * click and key listeners that hold the host, the adapter or the holder, so host, items and
 * variant must match or the casts throw. Variant 3 alone has two view types, and variant 7 alone
 * handles a partial rebind payload and clears thumbnails on recycling; focusPosition and
 * scrollAndSelect serve variants 1 and 2.
 */
package app.ui

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import it.sylavan.app.CercaActivity
import it.sylavan.app.ControlloActivity
import it.sylavan.app.ElencoActivity
import it.sylavan.app.ImpostazioniActivity
import it.sylavan.app.OraInTvActivity
import it.sylavan.app.R
import it.sylavan.app.RiordinaPreferitiActivity
import it.sylavan.app.RiproduzioneActivity
import it.sylavan.app.SchedaActivity
import java.util.Date
import java.util.Objects
import listeners.EntryClickListener
import androidx.recyclerview.widget.RecyclerView.Adapter as BaseAdapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder as ItemHolder
import app.ui.ActionClickListener as CategoryClickListener
import app.ui.CatchupClickListener as ProgramClickListener
import app.ui.MoveFavouriteListener as MoveClickListener
import app.ui.ClickListener as FavoriteClickListener
import app.ui.ItemClickListener as EpisodeClickListener

class MultiTypeAdapter : BaseAdapter<ItemHolder> {
    // Selects which screen's list this adapter serves (0..7)
    val variant: Int
    /**
     * Owning activity. Each variant casts it to one concrete activity class, so a host of the
     * wrong class throws ClassCastException when rows are created or bound.
     */
    val host: AppCompatActivity
    /**
     * Row data of mixed types; each variant casts items[position] to its own row class. Only the
     * ElencoActivity constructor stores a copy, and the others keep the caller's list object.
     */
    var items: List<Any>

    /**
     * Variant 2 keeps its own ArrayList copy, so later changes to the caller's list are not seen
     * by the adapter.
     */
    constructor(host: ElencoActivity, items: List<Any>) : super() {
        this.variant = 2
        this.host = host
        this.items = ArrayList(items)
    }

    constructor(host: RiordinaPreferitiActivity, items: List<Any>) : super() {
        this.variant = 5
        this.host = host
        this.items = items
    }

    /**
     * Variants 0, 1, 4 and 7 can only be reached through this constructor, because the others fix
     * 2, 5, 3 and 6; the caller must pass a host of the class that variant casts to.
     */
    constructor(host: AppCompatActivity, items: List<Any>, variant: Int) : super() {
        this.variant = variant
        this.host = host
        this.items = items
    }

    /**
     * Variant 3 starts empty, so the list shows no rows until items is reassigned.
     */
    constructor(host: ImpostazioniActivity) : super() {
        this.variant = 3
        this.host = host
        this.items = emptyList()
    }

    constructor(host: RiproduzioneActivity, items: List<Any>) : super() {
        this.variant = 6
        this.host = host
        this.items = items
    }

    /**
     * Every branch returns items.size, so the count never depends on variant.
     */
    override fun getItemCount(): Int {
        when (this.variant) {
            0 -> return this.items.size
            1 -> return this.items.size
            2 -> return this.items.size
            3 -> return this.items.size
            4 -> return this.items.size
            5 -> return this.items.size
            6 -> return this.items.size
            else -> return this.items.size
        }
    }

    /**
     * Only variant 3 has two view types: 1 for entries whose intestazione is true, 0 for the rest.
     * onCreateViewHolder maps the same numbers back to layouts, and the other variants fall back
     * to the base value, a single type.
     */
    override fun getItemViewType(position: Int): Int {
        when (this.variant) {
            3 -> {
                val entry = this.items[position] as MenuEntry3
                return if (entry.intestazione) 1 else 0
            }

            else -> return super.getItemViewType(position)
        }
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        when (this.variant) {
            0 -> {
                // Variant 0: search results shown as Outcome rows in CercaActivity.
                val statusHolder = holder as StatusViewHolder
                val outcome = this.items[position] as Outcome
                statusHolder.title.setText(outcome.title)
                statusHolder.subtitle.setText(outcome.subtitle)
                statusHolder.status.setText(outcome.label)
                val itemView = statusHolder.itemView
                itemView.setOnClickListener(EntryClickListener(6, outcome))
                val cercaActivity = this.host as CercaActivity
                // The key listener is given this row's position as captured at bind time.
                itemView.setOnKeyListener(ListKeyListener(cercaActivity, position, this))
            }

            1 -> {
                // Variant 1: MediaGroup rows in ControlloActivity, each offering a restore action
                // through its status text and click listener.
                val itemHolder = holder as ItemViewHolder
                val group = this.items[position] as MediaGroup
                itemHolder.titleView.setText(ActivityNavigator.stripLanguagePrefix(group.name))
                val controlloActivity = this.host as ControlloActivity
                val count = group.count
                // count is both the quantity that selects the plural form and its format argument,
                // so counts of 1 and 5 can pick different strings.
                itemHolder.subtitleView.setText(
                    controlloActivity.getResources().getQuantityString(R.plurals.conteggio_elementi, count, count)
                )
                itemHolder.statusView.setText(R.string.ripristina)
                val itemView = itemHolder.itemView
                itemView.setOnClickListener(RestoreClickListener(itemHolder, controlloActivity, this, group, 1))
                itemView.setOnKeyListener(RowKeyListener(itemHolder, 0, this))
            }

            2 -> {
                // Variant 2: MediaGroup rows in ElencoActivity. The row and its hide button each
                // get their own key and click listeners, and the same click listener class is
                // built with 1 for the row and 2 for the button.
                val categoryHolder = holder as CategoryViewHolder
                val action = categoryHolder.hideButton
                val row = categoryHolder.container
                val group = this.items[position] as MediaGroup
                val name = group.name
                val count = group.count
                categoryHolder.title.setText(ActivityNavigator.stripLanguagePrefix(name))
                val elencoActivity = this.host as ElencoActivity
                val categoryType = elencoActivity.level
                // The plural set follows the activity's level. For example, "cat_film" with count
                // 3 uses conteggio_film, and any level other than "cat_diretta" or "cat_film"
                // falls through to conteggio_serie.
                categoryHolder.subtitle.setText(
                    if (categoryType == "cat_diretta")
                        elencoActivity.getResources().getQuantityString(R.plurals.conteggio_canali, count, count)
                    else if (categoryType == "cat_film")
                        elencoActivity.getResources().getQuantityString(R.plurals.conteggio_film, count, count)
                    else
                        elencoActivity.getResources().getQuantityString(R.plurals.conteggio_serie, count, count)
                )
                // The status text is emptied on every bind, so a recycled holder shows no earlier
                // value.
                categoryHolder.status.setText("")
                row.setOnKeyListener(ElencoKeyListener(categoryHolder, elencoActivity, this))
                action.setOnKeyListener(RowKeyListener(categoryHolder, 1, this))
                row.setOnClickListener(CategoryClickListener(categoryHolder, elencoActivity, group, 1))
                action.setOnClickListener(CategoryClickListener(categoryHolder, this, group, 2))
            }

            3 -> {
                val entry = this.items[position] as MenuEntry3
                // The holder class follows the view type from getItemViewType. Header rows get
                // only their title and no listeners.
                if (holder is SectionViewHolder) {
                    holder.titoloView.setText(entry.titolo)
                } else {
                    val entryHolder = holder as ItemViewHolder3
                    val itemView = entryHolder.itemView
                    entryHolder.titoloView.setText(entry.titolo)
                    entryHolder.sottotitoloView.setText(entry.sottotitolo)
                    entryHolder.statoView.setText(entry.stato)
                    val impostazioniActivity = this.host as ImpostazioniActivity
                    itemView.setOnKeyListener(ListKeyListener(position, this, impostazioniActivity))
                    itemView.setOnClickListener(EntryClickListener(7, entry))
                }
            }

            4 -> {
                // Variant 4: programme rows in OraInTvActivity, coloured and marked by their
                // timing against the current clock.
                val programHolder = holder as ProgramViewHolder
                val titleView = programHolder.title
                val program = this.items[position] as EpgProgram
                val currentTimeMillis = System.currentTimeMillis()
                val oraInTvActivity = this.host as OraInTvActivity
                // A missing guide counts as 0 archive days, which turns replay off.
                val catchupDays = oraInTvActivity.guida?.archiveDays ?: 0
                val start = program.startTime
                val end = program.endTime
                // Live means start <= now < end, so a programme ending exactly now already counts
                // as past. The replay window below is Long arithmetic because of 24L; in Int, 25
                // days (2,160,000,000 ms) would already overflow. Example: 3 days allows start
                // times back to now minus 259,200,000 ms.
                val isLive = start <= currentTimeMillis && end > currentTimeMillis
                // Past program still inside the channel's catch-up window
                val isReplay = catchupDays > 0 && end <= currentTimeMillis &&
                    start >= currentTimeMillis - catchupDays * 24L * 60 * 60 * 1000
                programHolder.time.setText(oraInTvActivity.oraFormat.format(Date(program.startTime)))
                val title = program.title
                // Replay rows get a marker character and two spaces before the title.
                titleView.setText(if (isReplay) "\u21ba  " + title else title)
                // Live rows use accento, and replayable or not-yet-ended rows use testo. Ended
                // rows outside the window use testo_debole; with 0 archive days, a show that ended
                // an hour ago is dimmed.
                titleView.setTextColor(
                    oraInTvActivity.getColor(
                        if (isLive) R.color.accento
                        else if (isReplay || end > currentTimeMillis) R.color.testo
                        else R.color.testo_debole
                    )
                )
                // The listener receives both flags and the day count, so it can act differently
                // for live, replay and other rows. Its last argument is 0 here and 1 in variant 6.
                programHolder.itemView.setOnClickListener(
                    ProgramClickListener(isReplay, isLive, catchupDays, oraInTvActivity, program, 0)
                )
            }

            5 -> {
                // Variant 5: a reorderable favourites list in RiordinaPreferitiActivity, with up
                // and down buttons on each row.
                val contentHolder = holder as ContentViewHolder
                val riordinaActivity = this.host as RiordinaPreferitiActivity
                val moveDown = contentHolder.down
                val moveUp = contentHolder.up
                val logo = contentHolder.image
                val items = this.items
                val favorite = items[position] as SortedFavorite
                val logoUrl = favorite.imageUrl
                contentHolder.title.setText(ActivityNavigator.stripLanguagePrefix(favorite.name))
                val type = favorite.type
                contentHolder.type.setText(
                    if (type == "d") riordinaActivity.getString(R.string.canale_tv)
                    else if (type == "f") riordinaActivity.getString(R.string.film)
                    else riordinaActivity.getString(R.string.serie)
                )
                // With no logo URL, any pending Glide request on this recycled ImageView is
                // cleared before the placeholder is set, so an earlier row's logo cannot load in
                // later and replace it.
                if (logoUrl.length > 0) {
                    val logoWidth = riordinaActivity.getResources()
                        .getDimensionPixelSize(R.dimen.preferito_logo_larghezza)
                    val logoHeight = riordinaActivity.getResources()
                        .getDimensionPixelSize(R.dimen.preferito_logo_altezza)
                    // The image is fitted and sized to the dimension resources, in pixels.
                    Glide.with(logo).load(logoUrl).fitCenter().override(logoWidth, logoHeight).into(logo)
                } else {
                    Glide.with(logo).clear(logo)
                    logo.setImageResource(R.drawable.segnaposto_diretta)
                }
                // The arrows are disabled at the ends. With 4 items, position 0 disables up and
                // position 3 disables down, and a single item disables both.
                moveUp.setEnabled(position > 0)
                moveDown.setEnabled(position < items.size - 1)
                moveUp.setOnClickListener(MoveClickListener(riordinaActivity, favorite, 0))
                moveDown.setOnClickListener(MoveClickListener(riordinaActivity, favorite, 1))
                // The row click gets the bound position and the holder along with the adapter.
                contentHolder.itemView.setOnClickListener(FavoriteClickListener(position, this, contentHolder))
            }

            6 -> {
                val programHolder = holder as ProgramViewHolder2
                val titleView = programHolder.title
                val program = this.items[position] as EpgProgram
                val currentTimeMillis = System.currentTimeMillis()
                val riproduzioneActivity = this.host as RiproduzioneActivity
                // A null channel counts as 0 archive days, so no row is marked as replay.
                val catchupDays = riproduzioneActivity.channel?.archiveDays ?: 0
                val start = program.startTime
                val end = program.endTime
                // Same live and replay rules as variant 4, but the channel comes from
                // RiproduzioneActivity.channel.
                val isLive = start <= currentTimeMillis && end > currentTimeMillis
                // Past program still inside the channel's catch-up window
                val isReplay = catchupDays > 0 && end <= currentTimeMillis &&
                    start >= currentTimeMillis - catchupDays * 24L * 60 * 60 * 1000
                programHolder.time.setText(riproduzioneActivity.timeFormat.format(Date(program.startTime)))
                val title = program.title
                titleView.setText(if (isReplay) "\u21ba  " + title else title)
                titleView.setTextColor(
                    riproduzioneActivity.getColor(
                        if (isLive) R.color.accento
                        else if (isReplay || end > currentTimeMillis) R.color.testo
                        else R.color.testo_debole
                    )
                )
                // Its last argument is 1, where variant 4 passes 0.
                programHolder.itemView.setOnClickListener(
                    ProgramClickListener(isReplay, isLive, catchupDays, riproduzioneActivity, program, 1)
                )
            }

            else -> {
                // Any variant outside 0..6 lands here and is treated as the episode list of
                // SchedaActivity.
                val episodeHolder = holder as EpisodeHolder
                val itemView = episodeHolder.itemView
                val episode = this.items[position] as Episode
                // Text and thumbnail come from bindEpisode, which is shared with the payload
                // rebind; the listeners below are attached only on a full bind.
                bindEpisode(episodeHolder, episode)
                val schedaActivity = this.host as SchedaActivity
                val keyListener = RowKeyListener(schedaActivity, 2, episodeHolder)
                // The last flag marks the first row.
                itemView.setOnKeyListener(KeyNavigationListener(0, keyListener, schedaActivity.sideMenu, position == 0))
                itemView.setOnClickListener(EpisodeClickListener(schedaActivity, episode, 1))
            }
        }
    }

    /**
     * For variant 7, a payload list containing "meta_episodio" refreshes only the text and
     * thumbnail through bindEpisode and keeps the listeners from the earlier full bind. Any other
     * payload list, including an empty one, falls back to a full bind. Other variants defer to the
     * base class, which does a full bind.
     */
    override fun onBindViewHolder(holder: ItemHolder, position: Int, payloads: MutableList<Any>) {
        when (this.variant) {
            7 -> {
                val episodeHolder = holder as EpisodeHolder
                if (payloads.contains("meta_episodio")) {
                    bindEpisode(episodeHolder, this.items[position] as Episode)
                } else {
                    this.onBindViewHolder(episodeHolder, position)
                }
            }

            else -> super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * Layouts per variant: item_voce is shared by variants 0, 1 and the entries of 3, and
     * item_programma by variants 4 and 6. The inflater comes from the host, cast to that variant's
     * activity.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        when (this.variant) {
            0 -> return StatusViewHolder(
                Objects.requireNonNull<View>(
                    (this.host as CercaActivity).getLayoutInflater().inflate(R.layout.item_voce, parent, false)
                )
            )

            1 -> return ItemViewHolder(
                Objects.requireNonNull<View>(
                    (this.host as ControlloActivity).getLayoutInflater().inflate(R.layout.item_voce, parent, false)
                )
            )

            2 -> return CategoryViewHolder(
                Objects.requireNonNull<View>(
                    (this.host as ElencoActivity).getLayoutInflater().inflate(R.layout.item_categoria, parent, false)
                )
            )

            3 -> {
                val impostazioni = this.host as ImpostazioniActivity
                // View type 1 comes from getItemViewType for header entries and selects the
                // section layout.
                return if (viewType == 1) {
                    SectionViewHolder(
                        Objects.requireNonNull<View>(
                            impostazioni.getLayoutInflater().inflate(R.layout.item_sezione_impostazioni, parent, false)
                        )
                    )
                } else {
                    ItemViewHolder3(
                        Objects.requireNonNull<View>(
                            impostazioni.getLayoutInflater().inflate(R.layout.item_voce, parent, false)
                        )
                    )
                }
            }

            4 -> return ProgramViewHolder(
                Objects.requireNonNull<View>(
                    (this.host as OraInTvActivity).getLayoutInflater().inflate(R.layout.item_programma, parent, false)
                )
            )

            5 -> return ContentViewHolder(
                Objects.requireNonNull<View>(
                    (this.host as RiordinaPreferitiActivity).getLayoutInflater()
                        .inflate(R.layout.item_preferito_ordine, parent, false)
                )
            )

            6 -> return ProgramViewHolder2(
                Objects.requireNonNull<View>(
                    (this.host as RiproduzioneActivity).getLayoutInflater().inflate(R.layout.item_programma, parent, false)
                )
            )

            else -> return EpisodeHolder(
                Objects.requireNonNull<View>(
                    (this.host as SchedaActivity).getLayoutInflater().inflate(R.layout.item_episodio, parent, false)
                )
            )
        }
    }

    /**
     * For episode rows, the thumbnail's Glide request is cleared when the holder is recycled, so a
     * load for the previous episode cannot finish on the reused view.
     */
    override fun onViewRecycled(holder: ItemHolder) {
        when (this.variant) {
            7 -> {
                val thumbnail = (holder as EpisodeHolder).thumbnail
                Glide.with(thumbnail).clear(thumbnail)
            }

            else -> {}
        }
    }

    /**
     * Builds the episode title as "SxxExx", then appends a cleaned title only when it adds
     * something beyond the show name. Plot and thumbnail each fall back from the episode to the
     * matching entry in loadedSeasons, and the thumbnail then falls back to the show cover.
     */
    fun bindEpisode(holder: EpisodeHolder, episode: Episode) {
        val schedaActivity = this.host as SchedaActivity
        val map = schedaActivity.loadedSeasons
        val stagione = episode.season
        val numero = episode.number
        // This is null when that season or that episode number is not loaded; each later fallback
        // then ends in an empty string.
        val episodeDetails = map[stagione]?.get(numero)
        // Season 1, episode 2 gives "S01 E02". Numbers of three or more digits print all their
        // digits.
        var episodeNumber = String.format("S%02d E%02d", *arrayOf(stagione, numero))
        val episodeTitle = holder.episodeTitle
        val thumbnail = holder.thumbnail
        var episodeTitleText = episode.title
        // A blank own title falls back to the loaded details.
        if (episodeTitleText.isBlank()) {
            episodeTitleText = episodeDetails?.title ?: ""
        }
        if (!episodeTitleText.isBlank()) {
            // Drop everything up to the first episode marker such as "S01E02"
            val episodeMarker = Regex("S\\s*\\d{1,2}\\s*[-._ ]?\\s*E\\s*\\d{1,3}", RegexOption.IGNORE_CASE)
                .find(episodeTitleText)
            if (episodeMarker != null) {
                // range.last is inclusive, so +1 starts just after the marker. In "Show S01E02 -
                // Pilot", the rest is " - Pilot".
                val markerEndIndex = episodeMarker.range.last
                episodeTitleText = episodeTitleText.substring(markerEndIndex + 1)
            }
            var cleanedTitle = SchedaActivity.trimSeparators(episodeTitleText)
            val showTitle = schedaActivity.title
            // The show name is stripped only when it leads the text, compared without regard to
            // case.
            val hasPrefix = cleanedTitle.startsWith(showTitle, true)
            if (hasPrefix) {
                val newStartIndex = schedaActivity.title.length
                cleanedTitle = SchedaActivity.trimSeparators(cleanedTitle.substring(newStartIndex))
            }
            // The comparison below uses normalizeTitle on both sides. A title whose normalized
            // form is a prefix of the normalized show title is also hidden.
            val keptShowTitle = SchedaActivity.normalizeTitle(schedaActivity.title)
            val keptTitleText = SchedaActivity.normalizeTitle(cleanedTitle)
            // Hide titles that only repeat the show's name
            if (keptTitleText.length == 0 || keptTitleText == keptShowTitle ||
                keptShowTitle.startsWith(keptTitleText, false)
            ) {
                cleanedTitle = ""
            }
            // The result looks like "S01 E02 · Pilot"; with no usable title, only the number is
            // shown.
            if (cleanedTitle.length != 0) {
                episodeNumber = episodeNumber + " · " + cleanedTitle
            }
        }
        episodeTitle.setText(episodeNumber)
        val episodeDescription = holder.episodeDescription
        // A blank plot falls back to the loaded details, or to an empty string.
        var descriptionText = episode.plot
        if (descriptionText.isBlank()) {
            descriptionText = episodeDetails?.plot ?: ""
        }
        episodeDescription.setText(descriptionText)
        val glideRequests = Glide.with(thumbnail)
        // The fallback order is the episode image, then the details image, then coverUrl. Because
        // isBlank is used, whitespace-only URLs are skipped too.
        var imageUrl = episode.image
        if (imageUrl.isBlank()) {
            imageUrl = episodeDetails?.image ?: ""
        }
        if (imageUrl.isBlank()) {
            imageUrl = schedaActivity.coverUrl
        }
        val loadRequest = glideRequests.load(imageUrl)
        // The placeholder and the error image are the same colour, so a failed load looks like an
        // empty tile.
        val placeholderLoad = loadRequest.placeholder(R.color.riga)
        val errorLoad = placeholderLoad.error(R.color.riga)
        errorLoad.into(thumbnail)
    }

    /**
     * For ControlloActivity only. Any negative position moves focus up to the section button
     * matching currentSection: "d" gives sez_diretta, "f" gives sez_film, and anything else gives
     * sez_serie. A position at or beyond count does nothing.
     */
    fun focusPosition(position: Int, count: Int) {
        val controlloActivity = this.host as ControlloActivity
        if (position < 0) {
            val section = controlloActivity.currentSection
            val targetId = if (section == "d") R.id.sez_diretta else if (section == "f") R.id.sez_film else R.id.sez_serie
            val button = controlloActivity.findViewById(targetId) as Button
            button.requestFocus()
        } else if (position >= 0 && position < count) {
            val recyclerView = controlloActivity.elenco
            // scrollToPosition only requests a layout, so the target row may not be laid out yet.
            // Posting ControlloRunnable defers it to a later turn of the main loop.
            recyclerView.scrollToPosition(position)
            recyclerView.post(ControlloRunnable(
                controlloActivity,
                position,
                2
            )
            )
        }
    }

    /**
     * For ElencoActivity only. Positions outside items are ignored, and forward is passed through
     * unchanged to FocusItemRunnable, which is posted after the scroll for the same reason as in
     * focusPosition.
     */
    fun scrollAndSelect(position: Int, forward: Boolean) {
        val elencoActivity = this.host as ElencoActivity
        if (position >= 0 && position < this.items.size) {
            val recyclerView = elencoActivity.recyclerView
            recyclerView.scrollToPosition(position)
            recyclerView.post(FocusItemRunnable(
                elencoActivity,
                position,
                forward,
                0
            )
            )
        }
    }
}
