package it.sylavan.app

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.ControlClickListener
import app.ui.TvDatabase
import app.ui.loadControlloContent
import kotlinx.coroutines.launch

/**
 * Hidden categories: one button per section (live "d", films "f", series "s") with its count, the
 * list of the section's hidden categories (each can be restored), and "restore all".
 */
class ControlloActivity : AppCompatActivity() {

    lateinit var archivio: TvDatabase
    var currentSection = "d"
    lateinit var liveButton: Button
    lateinit var filmButton: Button
    lateinit var seriesButton: Button
    lateinit var restoreAllButton: Button
    lateinit var elenco: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_controllo)
        archivio = TvDatabase.getInstance(this)
        liveButton = findViewById(R.id.sez_diretta)
        filmButton = findViewById(R.id.sez_film)
        seriesButton = findViewById(R.id.sez_serie)
        restoreAllButton = findViewById(R.id.ripristina_tutto)
        elenco = findViewById(R.id.elenco)
        elenco.layoutManager = LinearLayoutManager(this)
        elenco.itemAnimator = null
        liveButton.setOnClickListener(ControlClickListener(this, 0))
        filmButton.setOnClickListener(ControlClickListener(this, 1))
        seriesButton.setOnClickListener(ControlClickListener(this, 2))
        restoreAllButton.setOnClickListener(ControlClickListener(this, 3))
        liveButton.requestFocus()
        loadSections(false)
    }

    /** Reloads the counts and the current section's hidden categories; optionally focuses the first row. */
    fun loadSections(focusFirst: Boolean) {
        lifecycleScope.launch { loadControlloContent(this@ControlloActivity, focusFirst) }
    }
}
