/*
 * Runs one of two unrelated jobs selected by mode, with the Any fields cast to the types each job
 * needs. Mode 0 persists a removal on the IO dispatcher, clears the home cache, removes the row,
 * refreshes the current section's counter button, then focuses either the section button or the
 * nearest remaining row. Any other mode collects the flow at index position and forwards its
 * values to a channel. A shared counter lets the last collector to finish close that channel.
 */
package app.ui

import android.widget.Button
import androidx.lifecycle.ActivityCoroutineBlock
import it.sylavan.app.ControlloActivity
import it.sylavan.app.HomeActivity
import it.sylavan.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicInteger

class RemoveItemCoroutine(
    val adapter: Any,
    val position: Int,
    val activity: Any,
    val scope: Any,
    val mode: Int,
) {
    suspend fun run() {
        if (mode == 0) {
            removeItem(
                adapter as MultiTypeAdapter,
                activity as ControlloActivity,
                scope as MediaGroup,
            )
        } else {
            collectFlow(
                adapter as Array<Flow<Any?>>,
                activity as AtomicInteger,
                scope as SendChannel<Any?>,
            )
        }
    }

    private suspend fun removeItem(
        adapter: MultiTypeAdapter,
        activity: ControlloActivity,
        group: MediaGroup,
    ) {
        // Salva la rimozione in background prima di aggiornare la lista.
        withContext(Dispatchers.IO) {
            ActivityCoroutineBlock(activity, group, 2).invoke(this)
        }
        HomeActivity.cachedContent = null
        (adapter.items as MutableList<Any>).removeAt(this.position)
        adapter.notifyItemRemoved(this.position)
        val remaining = adapter.items.size
        // Section code "d" updates the live button and "f" the film button; any other value
        // updates the series button.
        when (activity.currentSection) {
            "d" -> activity.liveButton.text = activity.getString(R.string.diretta_con_conteggio, remaining)
            "f" -> activity.filmButton.text = activity.getString(R.string.film_con_conteggio, remaining)
            else -> activity.seriesButton.text = activity.getString(R.string.serie_con_conteggio, remaining)
        }
        if (remaining == 0) {
            val targetId = when (activity.currentSection) {
                "d" -> R.id.sez_diretta
                "f" -> R.id.sez_film
                else -> R.id.sez_serie
            }
            // With no rows left, focus returns to the tab button of the current section.
            activity.findViewById<Button>(targetId).requestFocus()
            return
        }
        val last = remaining - 1
        // The target is clamped to the new last row: removing position 5 from 6 rows gives last 4,
        // so focus goes to 4, while position 2 stays at 2.
        val targetPos = if (this.position > last) last else this.position
        activity.elenco.post(ControlloRunnable(activity, targetPos, 0))
    }

    private suspend fun collectFlow(
        flows: Array<Flow<Any?>>,
        remaining: AtomicInteger,
        progressChannel: SendChannel<Any?>,
    ) {
        try {
            // Each value is tagged with its flow's index so the receiver knows its source; send
            // suspends while the channel cannot accept it.
            flows[this.position].collect { value ->
                progressChannel.send(IndexedValue(this.position, value))
            }
        } finally {
            // L'ultimo flusso terminato chiude il canale.
            if (remaining.decrementAndGet() == 0) {
                progressChannel.close()
            }
        }
    }
}
