/*
 * Lists the app languages, an automatic choice first and then one entry per supported language,
 * and marks the one that matches the current app locale tag. The list is handed to a ListAdapter,
 * then a posted ScrollRunnable brings the active entry into view.
 */
package it.sylavan.app

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AppCompatActivity
import app.ui.ListAdapter
import app.ui.LocaleUtils
import app.ui.MenuEntry
import app.ui.MenuSection
import app.ui.ScrollRunnable
import app.ui.SidebarController
import app.ui.SettingsStore

class LinguaActivity : AppCompatActivity() {

    lateinit var recyclerView: RecyclerView
    lateinit var sideMenu: SidebarController
    var languages: List<MenuEntry> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_elenco)
        findViewById<TextView>(R.id.titolo).text = getString(R.string.impostazioni_lingua_app)
        findViewById<TextView>(R.id.stato).text = getString(R.string.lingua_app_stato)
        recyclerView = findViewById(R.id.elenco)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.itemAnimator = null
        sideMenu = SidebarController(this, MenuSection.IMPOSTAZIONI, R.id.elenco)
        sideMenu.applyLock(!SettingsStore.getInstance(this).hasCredentials())

        val selected = LocaleUtils.getAppLocaleTag()
        // The automatic entry has an empty code and is active when no app locale tag is set.
        val automatic = listOf(
            MenuEntry(
                "",
                getString(R.string.lingua_automatica),
                selected.isEmpty()
            )
        )
        // Le voci seguono SUPPORTED_LANGUAGES.
        languages = automatic + LocaleUtils.SUPPORTED_LANGUAGES.map { code -> code as String
            MenuEntry(
                code,
                LocaleUtils.getDisplayLanguage(code),
                code == selected
            )
        }
        recyclerView.adapter = ListAdapter(0, this)
        // Falls back to the first entry when no tag matches, for example a tag outside the
        // supported list.
        val activeIndex = languages.indexOfFirst { it.active }.takeIf { it >= 0 } ?: 0
        // Posted so the scroll runs after the list has been laid out.
        recyclerView.post(ScrollRunnable(this, activeIndex, 0))
    }
}
