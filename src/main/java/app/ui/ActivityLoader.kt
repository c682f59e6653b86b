package app.ui

import androidx.annotation.StringRes
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils
import it.sylavan.app.ImpostazioniActivity
import it.sylavan.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Builds the settings list: section headers and one row per setting, each row bound to its
 * SettingsAction (0-16), with the archive counts from ArchiveCountLoader type 0. Keeps the focused
 * row and the scroll position across reloads.
 */
class ActivityLoader(private val activity: ImpostazioniActivity) {

    private class Extra(val counts: List<Int>, val vpnApp: String?, val version: String)

    suspend fun load() {
        val extra = withContext(Dispatchers.IO) {
            @Suppress("UNCHECKED_CAST")
            val counts = ArchiveCountLoader(activity, 0).load() as List<Int>
            val pkg = AppUtils.findVpnPackage(activity, activity.repository)
            val vpnApp = pkg?.let { p -> AppUtils.listVpnServices(activity).firstOrNull { it.packageName == p }?.appName }
            val version = try {
                activity.packageManager.getPackageInfo(activity.packageName, 0).versionName.orEmpty()
            } catch (e: Exception) {
                ""
            }
            Extra(counts, vpnApp, version)
        }
        val store = activity.repository
        val prefs = store.prefs
        val counts = extra.counts
        fun text(@StringRes id: Int) = activity.getString(id)
        fun onOff(value: Boolean) = text(if (value) R.string.impostazioni_attivo else R.string.impostazioni_disattivo)
        fun row(@StringRes title: Int, @StringRes summary: Int, value: String, action: Int) =
            MenuEntry3(text(title), text(summary), value, SettingsAction(activity, action), 8)

        val pinSet = store.getCategoryPinHash().isNotEmpty() && store.getCategoryPinSalt().isNotEmpty()
        val appLanguage = LocaleUtils.getAppLocaleTag()
        val items = listOf<Any>(
            activity.createItem(text(R.string.impostazioni_sezione_generale)),
            row(R.string.impostazioni_lingua_app, R.string.impostazioni_lingua_app_spiega,
                if (appLanguage.isEmpty()) text(R.string.lingua_automatica) else LocaleUtils.getDisplayLanguage(appLanguage), 2),
            row(R.string.impostazioni_lingua_contenuti, R.string.impostazioni_lingua_contenuti_spiega,
                LocaleUtils.getDisplayLanguage(store.getContentLanguage()), 5),
            row(R.string.impostazioni_riprendi_ultimo, R.string.impostazioni_riprendi_ultimo_spiega,
                onOff(prefs.getBoolean("riprendi_ultimo", true)), 8),
            row(R.string.impostazioni_home_iniziale, R.string.impostazioni_home_iniziale_spiega, "", 11),
            activity.createItem(text(R.string.impostazioni_sezione_catalogo)),
            row(R.string.impostazioni_account, R.string.impostazioni_account_spiega,
                store.getActiveLogin()?.name ?: text(R.string.impostazioni_nessuno), 9),
            row(R.string.impostazioni_aggiorna, R.string.impostazioni_aggiorna_spiega,
                if (activity.syncStarted) text(R.string.impostazioni_in_corso) else "", 12),
            row(R.string.impostazioni_unisci_doppioni, R.string.impostazioni_unisci_doppioni_spiega,
                onOff(store.isMergingDuplicates()), 3),
            row(R.string.impostazioni_cambio_fonte, R.string.impostazioni_cambio_fonte_spiega,
                onOff(prefs.getBoolean("cambio_fonte_auto", true)), 4),
            row(R.string.impostazioni_categorie_nascoste, R.string.impostazioni_categorie_nascoste_spiega,
                counts[4].toString(), 6),
            activity.createItem(text(R.string.impostazioni_sezione_protezione)),
            row(R.string.impostazioni_pin, R.string.impostazioni_pin_spiega,
                text(if (pinSet) R.string.impostazioni_pin_attivo else R.string.impostazioni_pin_assente), 7),
            row(R.string.impostazioni_vpn_obbligatoria, R.string.impostazioni_vpn_obbligatoria_spiega,
                onOff(prefs.getBoolean("vpn_obbligatoria", false)), 14),
            row(R.string.impostazioni_vpn_app, R.string.impostazioni_vpn_app_spiega,
                extra.vpnApp ?: text(R.string.impostazioni_nessuno), 16),
            row(R.string.impostazioni_vpn_apri, R.string.impostazioni_vpn_apri_spiega, "", 15),
            activity.createItem(text(R.string.impostazioni_sezione_altro)),
            row(R.string.impostazioni_servizi, R.string.impostazioni_servizi_spiega,
                text(if (prefs.getString("opensubtitles_api_key", "").isNullOrEmpty()) R.string.impostazioni_da_configurare else R.string.impostazioni_configurato), 10),
            row(R.string.impostazioni_informazioni, R.string.impostazioni_informazioni_spiega, extra.version, 13),
        )
        activity.statusView.text = activity.getString(R.string.impostazioni_conteggi, counts[0], counts[1], counts[2], counts[3])

        // Keeps the focused row and the scroll position; the first load focuses the first row.
        val list = activity.recyclerView
        val layoutManager = list.layoutManager as LinearLayoutManager
        val focused = list.focusedChild?.let { list.getChildAdapterPosition(it) } ?: RecyclerView.NO_POSITION
        val first = layoutManager.findFirstVisibleItemPosition()
        val top = layoutManager.findViewByPosition(first)?.top ?: 0
        activity.adapter.items = items
        activity.adapter.notifyDataSetChanged()
        val target = if (focused != RecyclerView.NO_POSITION) focused else 1
        list.post(ImpostazioniScrollRunnable(layoutManager, if (focused != RecyclerView.NO_POSITION) first else 0, top, activity, target, activity.lifecycleScope))
    }
}
