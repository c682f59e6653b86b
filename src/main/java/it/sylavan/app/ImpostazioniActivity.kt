/*
 * Shows the settings screen in the shared list layout, with a MultiTypeAdapter that ActivityLoader
 * fills inside lifecycleScope on every resume. The sidebar marks the settings section and is
 * locked when no credentials are stored. showToast, createItem and translateSyncMessage are public
 * helpers that turn plain labels and sync status strings into entries, toasts and localized text.
 */
package it.sylavan.app

import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.launch
import app.ui.ActivityLoader
import app.ui.TvDatabase
import app.ui.MenuSection
import app.ui.MultiTypeAdapter
import app.ui.MenuEntry3
import app.ui.SettingsStore
import app.ui.SidebarController

class ImpostazioniActivity : AppCompatActivity() {

    lateinit var repository: SettingsStore
    lateinit var archivio: TvDatabase
    lateinit var recyclerView: RecyclerView
    lateinit var statusView: TextView
    lateinit var adapter: MultiTypeAdapter
    lateinit var sideMenu: SidebarController
    var syncStarted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_elenco)
        repository = SettingsStore.getInstance(this)
        archivio = TvDatabase.getInstance(this)
        findViewById<TextView>(R.id.titolo).text = getString(R.string.impostazioni)
        statusView = findViewById(R.id.stato)
        recyclerView = findViewById(R.id.elenco)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = MultiTypeAdapter(this)
        recyclerView.adapter = adapter
        recyclerView.itemAnimator = null
        sideMenu = SidebarController(this, MenuSection.IMPOSTAZIONI, R.id.elenco)
        // The lock is set only here, not in reloadList, so it keeps the state it had at creation.
        sideMenu.applyLock(!repository.hasCredentials())
    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume shows values changed in screens opened from here.
        reloadList()
    }

    fun reloadList() {
        lifecycleScope.launch {
            ActivityLoader(this@ImpostazioniActivity).load()
        }
    }

    /**
     * Uses the long duration so longer status texts stay readable.
     */
    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Only the label varies; the other arguments are always the same fixed values.
     */
    fun createItem(label: String) = MenuEntry3(label, "", "", null, 20)

    /**
     * Matching is exact and case-sensitive; any unknown status, like "provider non disponibile",
     * gives the provider-unavailable text. Example: "Film non aggiornata" maps to
     * sincronizzazione_film_non_aggiornati.
     */
    fun translateSyncMessage(status: String): String {
        return when (status) {
            "provider non configurato" -> getString(R.string.errore_provider_non_configurato)
            "provider non disponibile" -> getString(R.string.sincronizzazione_provider_non_disponibile)
            "Serie non aggiornata" -> getString(R.string.sincronizzazione_serie_non_aggiornate)
            "Film non aggiornata" -> getString(R.string.sincronizzazione_film_non_aggiornati)
            "Diretta non aggiornata" -> getString(R.string.sincronizzazione_diretta_non_aggiornata)
            "senza VPN" -> getString(R.string.sincronizzazione_senza_vpn)
            "filtro lingua" -> getString(R.string.sincronizzazione_filtro_lingua)
            "filtro lingua senza marche" -> getString(R.string.sincronizzazione_filtro_senza_marche)
            "Palinsesto esterno non aggiornata" -> getString(R.string.sincronizzazione_epg_esterno_non_aggiornato)
            "Palinsesto non aggiornata" -> getString(R.string.sincronizzazione_epg_non_aggiornato)
            "sincronizzazione gia' in corso" -> getString(R.string.sincronizzazione_in_corso)
            else -> getString(R.string.sincronizzazione_provider_non_disponibile)
        }
    }
}
