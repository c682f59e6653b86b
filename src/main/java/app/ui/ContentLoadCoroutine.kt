/*
 * Two suspend extensions load screen data on Dispatchers.IO and then apply it to an activity on
 * the calling context. loadHome works in two passes. It shows a quick snapshot only if the screen
 * is still empty, then shows the quick rows plus detailed rows as the final snapshot. loadOraInTv
 * fetches programmes and favourite keys and replaces the activity's lists. It then refreshes the
 * adapter and either the empty-state message or the status line, with matching focus links.
 */
package app.ui

import android.os.SystemClock
import android.util.Log
import android.view.View
import androidx.lifecycle.ActivityCoroutineBlock
import it.sylavan.app.HomeActivity
import it.sylavan.app.OraInTvActivity
import it.sylavan.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

// Carica la home in due fasi: prima il contenuto essenziale, poi quello completo.
suspend fun CoroutineScope.loadHome(activity: HomeActivity) {
    // elapsedRealtime is monotonic, so both logged durations ignore wall-clock changes.
    val started = SystemClock.elapsedRealtime()

    val fastContent = withContext(Dispatchers.IO) {
        val loader = HomeRowsLoader(activity)
        loader()
    }
    // This check, repeated after the second IO step, keeps a cancelled scope or a paused activity
    // from being updated.
    if (!isActive || !activity.isResumed) return
    // Rows already on screen are not replaced by the reduced set, and this display is not
    // reported.
    if (activity.lastRows.isEmpty()) activity.showContent(fastContent.photo, reportDisplayed = false)
    Log.i("SylaVan/home", "home essenziale pronta in ${SystemClock.elapsedRealtime() - started} ms")

    val detailedRows = withContext(Dispatchers.IO) { ActivityCoroutineBlock(activity, fastContent, 5).invoke(this) as List<HomeRiga> }
    if (!isActive || !activity.isResumed) return
    // Fast rows come first, then detailed rows, and favourites come from the fast pass: 3 fast
    // rows plus 4 detailed rows give 7 rows in that order.
    val finalSnapshot = HomeFotografia(fastContent.photo.righe + detailedRows, fastContent.photo.preferiti)
    activity.showContent(finalSnapshot, reportDisplayed = true)
    Log.i("SylaVan/home", "home completa pronta in ${SystemClock.elapsedRealtime() - started} ms")
}

// Carica i programmi in onda e i preferiti, poi aggiorna elenco, messaggio e stato.
suspend fun CoroutineScope.loadOraInTv(activity: OraInTvActivity) {
    // One timestamp serves both the query and adapter.nowMillis, so the list and its rows agree on
    // "now".
    val now = System.currentTimeMillis()

    val newProgs = withContext(Dispatchers.IO) {
        activity.archivio.getTvChannels(now, activity.categoria, activity.deposito.isMergingDuplicates(), activity.filter == ContentFilter.PREFERITI)
    }
    val newFavs = withContext(Dispatchers.IO) {
        activity.archivio.getFavoriteKeys()
    }

    // New data replaces the old lists, the target index is cleared, and idRichiesta advances once
    // per load.
    activity.preferiti = newFavs
    activity.programmi = newProgs
    activity.indiceBersaglio = null
    activity.idRichiesta++

    activity.idCanali = IntArray(newProgs.size) { i -> newProgs[i].idCanale }
    // fuocoIniziale is cleared before posting, so the first row takes focus once, and only when
    // there is a row.
    if (activity.fuocoIniziale && newProgs.isNotEmpty()) {
        activity.fuocoIniziale = false
        activity.elenco.post(DeferredActivityAction(activity, 2))
    }

    activity.adapter.items = newProgs
    activity.adapter.nowMillis = now
    activity.adapter.notifyDataSetChanged()

    // Empty list: the message depends on the filter, and hidePanel gets true only the first time
    // the empty state appears. Each chip points focus-down at itself, and a sync is queued only
    // outside the favourites filter.
    if (newProgs.isEmpty()) {
        activity.messaggio.visibility = View.VISIBLE
        activity.messaggio.text = if (activity.filter == ContentFilter.PREFERITI)
            activity.getString(R.string.niente_preferiti) else activity.getString(R.string.primo_avvio)
        activity.stato.text = ""
        PanelFocus.hidePanel(activity.barraLaterale, activity.elenco, activity.chipTutti, !activity.statoVuotoMostrato)
        activity.statoVuotoMostrato = true
        activity.chipTutti.setNextFocusDownId(activity.chipTutti.id)
        activity.chipPreferiti.setNextFocusDownId(activity.chipPreferiti.id)
        if (activity.filter != ContentFilter.PREFERITI)
            SyncScheduler.enqueueSyncNow(activity)
    } else {
        activity.messaggio.visibility = View.GONE
        // Non-empty list: both chips send focus down to the list.
        PanelFocus.showPanel(activity.barraLaterale, activity.elenco, R.id.elenco)
        activity.chipTutti.setNextFocusDownId(R.id.elenco)
        activity.chipPreferiti.setNextFocusDownId(R.id.elenco)

        // Conta i canali con un programma in onda e le fonti duplicate
        var onAir = 0
        // onAir counts rows whose titoloAdesso is not null.
        newProgs.forEach { it.titoloAdesso?.let { onAir++ } }
        var total = 0
        // Each row adds its extra sources, floored at zero: fonti 3, 1 and 0 give 2 + 0 + 0 = 2.
        for (p in newProgs) total += (p.fonti - 1).coerceAtLeast(0)
        // With no extra sources the duplicate label is empty.
        val dupLabel = if (total > 0) activity.resources.getQuantityString(R.plurals.ora_in_tv_doppioni, total, total) else ""
        val countLabel = activity.resources.getQuantityString(
            if (activity.filter == ContentFilter.PREFERITI) R.plurals.conteggio_preferiti_diretta else R.plurals.conteggio_canali,
            newProgs.size, newProgs.size)
        activity.stato.text =
            if (activity.filter == ContentFilter.PREFERITI) activity.getString(R.string.ora_in_tv_stato_preferiti, countLabel, onAir, dupLabel)
            else activity.getString(R.string.ora_in_tv_stato_canali, countLabel, onAir, dupLabel)
    }
}
