/*
 * Shows the items of one level (live, films, series, favorites, recents or their categories) in a
 * RecyclerView, and picks the title, layout, cache size and highlighted sidebar section from the
 * "livello" intent extra in onCreate. Each onResume calls reloadList, which refreshes the sidebar
 * lock and launches loadElencoContent in lifecycleScope. updateState switches between the list and
 * an empty message with an optional action button, and restoreFocus moves focus to a remembered or
 * default position. pendingPosition, focusRestored and sideMenuInitialized carry state between
 * these calls, and pinRequest waits for the PIN result in onActivityResult.
 */
package it.sylavan.app

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.ActivityCoroutineBlock
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.launch
import app.ui.TvDatabase
import app.ui.ElencoAction
import app.ui.KeyHandler2
import app.ui.ElencoSpanSizeLookup
import app.ui.FocusTask
import app.ui.MenuSection
import app.ui.PanelFocus
import app.ui.ProgressHub
import app.ui.RenderingBudget
import app.ui.SettingsStore
import app.ui.SidebarController
import app.ui.KeyNavigationListener3
import app.ui.MediaGroup
import app.ui.loadElencoContent

class ElencoActivity : AppCompatActivity() {

    lateinit var recyclerView: RecyclerView
    lateinit var messageView: TextView
    lateinit var statusView: TextView
    lateinit var actionButton: Button
    lateinit var sideMenu: SidebarController
    lateinit var database: TvDatabase
    lateinit var repository: SettingsStore
    lateinit var renderingSettings: RenderingBudget
    var favoriteKeys: Set<String> = emptySet()
    /**
     * The levels "film", "serie", "preferiti" and "recenti" get a grid below, and every other
     * value gets a vertical list.
     */
    var level: String = "cat_diretta"
    var category: String = ""
    @JvmField
    var pendingPosition: Int = -1
    /**
     * Once true, the favorites fallback to position 0 in restoreFocus no longer fires.
     */
    var focusRestored = false
    /**
     * Passed negated to hidePanel, so only the first empty-state call gets true.
     */
    var sideMenuInitialized = false
    /** The category click that waits for the PIN. */
    var pinRequest: View.OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_elenco)
        renderingSettings = RenderingBudget.forDevice(this)
        database = TvDatabase.getInstance(this)
        repository = SettingsStore.getInstance(this)
        level = intent.getStringExtra("livello") ?: "cat_diretta"
        category = intent.getStringExtra("categoria").orEmpty()

        recyclerView = findViewById(R.id.elenco)
        messageView = findViewById(R.id.messaggio)
        statusView = findViewById(R.id.stato)
        actionButton = findViewById(R.id.azione)

        // The "intestazione" extra wins over the level; the item levels "film" and "serie" are not
        // in this when, so they get the app name.
        findViewById<TextView>(R.id.titolo).text = intent.getStringExtra("intestazione") ?: when (level) {
            "preferiti" -> getString(R.string.preferiti)
            "cat_film" -> getString(R.string.film)
            "recenti" -> getString(R.string.cronologia)
            "cat_diretta" -> getString(R.string.diretta)
            "cat_serie" -> getString(R.string.serie)
            else -> getString(R.string.app_name)
        }
        recyclerView.itemAnimator = null
        // Uses the same four grid levels as the layout manager below.
        recyclerView.setItemViewCacheSize(if (level == "film" || level == "serie" || level == "preferiti" || level == "recenti") renderingSettings.cacheGriglia else renderingSettings.cacheLista)

        recyclerView.layoutManager = when (level) {
            "film",
            "serie",
            "preferiti",
            "recenti" -> {
                // Example: screenWidthDp 960 gives (960 - 80) / 175 = 5 columns, 400 gives 1 and
                // is raised to 2, and 1920 gives 10 and is lowered to 8.
                val columns = androidx.core.math.MathUtils.clamp(
                    (resources.configuration.screenWidthDp - 80) / 175,
                    2,
                    8
                )
                GridLayoutManager(this, columns).also { manager ->
                    manager.spanSizeLookup = ElencoSpanSizeLookup(this, columns)
                }
            }
            else -> LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        }

        // A category level and its item level share one section; "recenti" and any unknown level
        // highlight none.
        val active = when (level) {
            "preferiti" -> MenuSection.PREFERITI
            "film", "cat_film" -> MenuSection.FILM
            "serie", "cat_serie" -> MenuSection.SERIE
            "cat_diretta" -> MenuSection.DIRETTA
            else -> MenuSection.NESSUNA
        }
        sideMenu = SidebarController(this, active, R.id.elenco)
        // Locks the sidebar while no credentials are stored; reloadList repeats this so a return
        // from settings updates it.
        sideMenu.applyLock(!repository.hasCredentials())
        setupActionButton()
        ProgressHub.observe(this, ElencoAction(this, 0))
    }

    override fun onResume() {
        super.onResume()
        // The list reloads on every resume, so changes made in other screens show up.
        reloadList()
    }

    fun reloadList() {
        sideMenu.applyLock(!repository.hasCredentials())
        lifecycleScope.launch {
            // The loader reads the level's items, sets the adapter, the state and the focus.
            loadElencoContent(this@ElencoActivity, false)
        }
    }

    fun updateState(showMessage: Boolean, message: String?) {
        messageView.visibility = if (showMessage) View.VISIBLE else View.GONE
        // For an empty list, missing credentials take precedence over an unfinished sync,
        // which takes precedence over the list's own empty message.
        messageView.text = when {
            // With the message hidden, the given text is still set but not shown.
            !showMessage -> message
            !repository.hasCredentials() -> getString(R.string.provider_non_configurato)
            !repository.isListaPronta() -> getString(R.string.sincronizzazione_in_corso)
            else -> message ?: getString(R.string.nessun_elemento)
        }
        if (!showMessage) {
            // Restores the favorites button, which the empty state may have hidden or repurposed.
            setupActionButton()
            PanelFocus.showPanel(sideMenu, recyclerView, R.id.elenco)
            return
        }
        // With no credentials the same button becomes a link to settings; otherwise an empty list
        // shows no button at all, not even on favorites.
        if (!repository.hasCredentials()) {
            actionButton.visibility = View.VISIBLE
            actionButton.setText(R.string.home_configura)
            actionButton.setOnClickListener { startActivity(Intent(this, ImpostazioniActivity::class.java)) }
            sideMenu.attachKeyListener(actionButton, KeyNavigationListener3(2))
        } else {
            actionButton.visibility = View.GONE
        }
        PanelFocus.hidePanel(sideMenu, recyclerView, actionButton, !sideMenuInitialized)
        // Later calls pass false to hidePanel.
        sideMenuInitialized = true
    }

    /**
     * Only the favorites level shows the reorder button, with the down key leading into the list.
     */
    fun setupActionButton() {
        if (level != "preferiti") {
            actionButton.visibility = View.GONE
            return
        }
        actionButton.visibility = View.VISIBLE
        actionButton.setText(R.string.riordina_preferiti)
        actionButton.setOnClickListener { startActivity(Intent(this, RiordinaPreferitiActivity::class.java)) }
        actionButton.nextFocusDownId = R.id.elenco
        sideMenu.attachKeyListener(actionButton)
    }

    fun restoreFocus(itemCount: Int) {
        // Example: pendingPosition 7 with 5 items is out of range; on favorites not yet restored
        // it falls back to 0, otherwise the method returns and 7 stays pending. With 0 items it
        // always returns.
        val position = pendingPosition.takeIf { it in 0 until itemCount }
            ?: if (level == "preferiti" && itemCount > 0 && !focusRestored) {
            0
        } else {
            return
        }
        focusRestored = true
        pendingPosition = -1
        // Scrolling first lets the row exist before the posted FocusTask runs after layout.
        recyclerView.scrollToPosition(position)
        recyclerView.requestFocus()
        recyclerView.post(FocusTask(this, position, 0))
    }

    // Indica al listener dei tasti se la voce sta nell'ultima riga o nella prima colonna della griglia.
    fun bindKeyNavigation(view: View, position: Int, itemCount: Int) {
        val manager = recyclerView.layoutManager as? GridLayoutManager
        val columns = manager?.spanCount ?: 1
        // Example with 4 columns and 10 items: position 6 counts as last row because 6 + 4 = 10
        // has no item, and position 5 does not. A linear list uses 1 column, so every item is
        // first column and only the last is last row.
        val isLastRow = position + columns >= itemCount
        val isFirstColumn = position % columns == 0
        view.setOnKeyListener(KeyHandler2(isLastRow, isFirstColumn, this))
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The right PIN unlocks the session: the category that asked for it opens now.
        if (requestCode == RICHIESTA_PIN && resultCode == RESULT_OK) pinRequest?.onClick(null)
        pinRequest = null
    }

    /** Hides [group] in this level's section (ActivityCoroutineBlock case 4: TvDatabase.setHidden). */
    suspend fun saveHiddenCategory(group: MediaGroup) {
        ActivityCoroutineBlock(this, group, 4).invoke(lifecycleScope)
    }

    companion object {
        /**
         * Request code that matches the PIN result in onActivityResult.
         */
        const val RICHIESTA_PIN = 72
    }

}
