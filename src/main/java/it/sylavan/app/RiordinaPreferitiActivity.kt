/*
 * Shows the favorites list for reordering, reusing the generic list layout with its action button
 * and message hidden. onCreate only prepares the views and the side menu. The list content is
 * loaded by FavoritesLoadJob, which is started anew on every resume.
 */
package it.sylavan.app

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.FavoritesLoadJob
import app.ui.MenuSection
import app.ui.SettingsStore
import app.ui.SidebarController
import app.ui.TvDatabase
import app.ui.RenderingBudget
import kotlinx.coroutines.launch

class RiordinaPreferitiActivity : AppCompatActivity() {
    lateinit var archivio: TvDatabase
    lateinit var elenco: RecyclerView
    lateinit var messageView: TextView
    lateinit var sideMenu: SidebarController
    var pending = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_elenco)
        archivio = TvDatabase.getInstance(this)
        elenco = findViewById(R.id.elenco)
        findViewById<TextView>(R.id.titolo).setText(R.string.riordina_preferiti_titolo)
        findViewById<TextView>(R.id.stato).setText(R.string.riordina_preferiti_aiuto)
        findViewById<Button>(R.id.azione).visibility = View.GONE
        messageView = findViewById(R.id.messaggio)
        messageView.visibility = View.GONE
        elenco.layoutManager = LinearLayoutManager(this)
        // With no item animator, rows changed by a reload are redrawn in place without animation.
        elenco.itemAnimator = null
        elenco.setItemViewCacheSize(RenderingBudget.forDevice(this).cacheLista)
        sideMenu = SidebarController(this, MenuSection.PREFERITI, R.id.elenco)
        // The side menu is locked whenever the settings hold no credentials.
        sideMenu.applyLock(!SettingsStore.getInstance(this).hasCredentials())
    }

    override fun onResume() {
        super.onResume()
        // Runs in the activity's lifecycle scope, so the load is cancelled if the activity is
        // destroyed, and returning to the screen reloads the list.
        lifecycleScope.launch { FavoritesLoadJob(this@RiordinaPreferitiActivity, -1).run() }
    }
    
}
