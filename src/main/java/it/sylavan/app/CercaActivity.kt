package it.sylavan.app

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ActivityCoroutineBlock
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.ClickDispatcher
import app.ui.KeyHandler
import app.ui.MenuSection
import app.ui.MultiTypeAdapter
import app.ui.Outcome
import app.ui.SidebarController
import app.ui.TvDatabase
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Search: an on-screen keyboard writes the query, and 300 ms after the last key the channels
 * (with their current programme), films and series that match are listed. A channel result
 * plays it, a film or series result opens its details.
 */
class CercaActivity : AppCompatActivity() {

    val mainHandler = Handler(Looper.getMainLooper())
    val query = StringBuilder()
    lateinit var scritto: TextView
    lateinit var statusView: TextView
    lateinit var elenco: RecyclerView
    lateinit var tastiera: LinearLayout
    lateinit var archivio: TvDatabase
    lateinit var sideMenu: SidebarController

    /** The search posted by the last key and not yet run (ClickDispatcher kind 1 replaces it). */
    var pendingSearch: Runnable? = null
    var searchJob: Job? = null
    var lastKey: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cerca)
        archivio = TvDatabase.getInstance(this)
        scritto = findViewById(R.id.scritto)
        statusView = findViewById(R.id.stato)
        elenco = findViewById(R.id.elenco)
        tastiera = findViewById(R.id.tastiera)
        elenco.layoutManager = LinearLayoutManager(this)
        elenco.itemAnimator = null
        elenco.adapter = MultiTypeAdapter(this, emptyList(), 0)
        sideMenu = SidebarController(this, MenuSection.CERCA, R.id.tastiera)
        buildKeyboard()
        showResults(emptyList())
        tastiera.getChildAt(0)?.let { (it as LinearLayout).getChildAt(0)?.requestFocus() }
    }

    override fun onDestroy() {
        pendingSearch?.let(mainHandler::removeCallbacks)
        super.onDestroy()
    }

    /** Rows of keys; the last row holds the commands that ClickDispatcher kind 1 knows. */
    private fun buildKeyboard() {
        val rows = KEYS.chunked(COLUMNS).map { row -> row.map { it.toString() } } +
            listOf(listOf("SPAZIO", "CANCELLA", "PULISCI"))
        for (row in rows) {
            val line = LinearLayout(this)
            line.orientation = LinearLayout.HORIZONTAL
            row.forEachIndexed { column, key ->
                val button = Button(this)
                button.text = when (key) {
                    "SPAZIO" -> getString(R.string.cerca_spazio)
                    "CANCELLA" -> getString(R.string.cerca_cancella)
                    "PULISCI" -> getString(R.string.cerca_pulisci)
                    else -> key
                }
                button.isAllCaps = false
                button.setOnClickListener(ClickDispatcher(this, 1, key))
                button.setOnFocusChangeListener { view, hasFocus -> if (hasFocus) lastKey = view }
                // The first key of a row leads left to the side menu, the last one right to the
                // results.
                if (column == row.size - 1) button.setOnKeyListener(KeyHandler(1, this))
                else if (column == 0) sideMenu.attachKeyListener(button)
                line.addView(button, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            }
            tastiera.addView(line)
        }
    }

    /** Runs the search for the current text; an empty text lists nothing. */
    fun search() {
        val text = query.toString().trim()
        searchJob?.cancel()
        if (text.isEmpty()) {
            showResults(emptyList())
            return
        }
        searchJob = lifecycleScope.launch {
            @Suppress("UNCHECKED_CAST")
            val results = withContext(Dispatchers.IO) {
                ActivityCoroutineBlock(this@CercaActivity, text, 1).invoke(this) as List<Outcome>
            }
            showResults(results)
        }
    }

    fun showResults(results: List<Outcome>) {
        elenco.adapter = MultiTypeAdapter(this, results, 0)
        val text = query.toString().trim()
        statusView.text = when {
            text.isEmpty() -> getString(R.string.cerca_suggerimento)
            results.isEmpty() -> getString(R.string.cerca_nessun_risultato, text)
            else -> resources.getQuantityString(R.plurals.conteggio_risultati, results.size, results.size)
        }
    }

    /** Back from the results to the key used last (or the first key). */
    fun focusKeyboard() {
        val key = lastKey ?: (tastiera.getChildAt(0) as? LinearLayout)?.getChildAt(0)
        key?.requestFocus()
    }

    companion object {
        const val COLUMNS = 6
        const val KEYS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"

        /**
         * A saved position as text: positions are stored in whole seconds, so 5400 gives
         * "1h 30m" and 600 gives "10 min".
         */
        @JvmStatic
        fun formatDuration(context: Context, seconds: Long): String {
            val minutes = seconds / 60L
            return if (minutes >= 60L) context.getString(R.string.durata_ore_minuti, minutes / 60L, minutes % 60L)
            else context.getString(R.string.durata_minuti, minutes)
        }
    }
}
