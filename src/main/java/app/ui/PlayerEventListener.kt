package app.ui

import android.util.Log
import it.sylavan.app.OraInTvActivity
import it.sylavan.app.R

class PlayerEventListener(val activity: OraInTvActivity) : y0.k0_2 {

    /**
     * The pending retry is cancelled first, so it cannot fire while this event is handled.
     */
    override fun c(event: y0.f0_2) {
        activity.handler.removeCallbacks(activity.retryTask)
        // Auto-switching needs no current programme, the preference enabled (default true),
        // itemsReady false, and at least two sources.
        val shouldAutoSwitch = activity.currentProgram == null &&
            activity.deposito.prefs.getBoolean("cambio_fonte_auto", true) &&
            !activity.itemsReady &&
            activity.items.size > 1
        when (val next = activity.progress.next(shouldAutoSwitch)) {
            is SwitchSource -> {
                // An out-of-range index is ignored rather than thrown.
                val source = activity.items.getOrNull(next.index)
                if (source != null) {
                    activity.cancelPending()
                    activity.itemIndex = next.index
                    Log.i("SylaVan/diretta", "fonte successiva: ${source.quality}")
                    val opzioni = activity.opzioni
                    // This keeps the options menu selection in step with the new source, redrawing
                    // the menu only if it is visible.
                    opzioni.selectedIndex = activity.itemIndex
                    if (opzioni.isShown()) {
                        opzioni.showOptions()
                    }
                    activity.player?.let { player ->
                        player.M(y0.x_2.a(source.url))
                        player.E()
                        player.P(true)
                    }
                }
            }

            FirstSource -> {
                // Any earlier startup task is cancelled, so only one is ever pending; the new one
                // carries the current generation.
                activity.pendingTask?.let(activity.handler::removeCallbacks)
                val startupTask = StartupTask(activity.generation, activity)
                activity.pendingTask = startupTask
                activity.handler.postDelayed(startupTask, 1500L)
            }

            RepeatSource -> {
                val program = activity.currentProgram
                val channelId = activity.channelId
                // With a programme set, the panel offers a return to live; otherwise it offers a
                // retry on the same channel.
                if (program != null) {
                    activity.releasePlayer()
                    activity.vistaLettore.setVisibility(8)
                    activity.pannello.show(
                        activity.getString(R.string.catchup_niente_titolo),
                        activity.getString(R.string.catchup_niente_spiega),
                        listOf(
                            Pair(
                                activity.getString(R.string.catchup_torna_diretta),
                                ReloadAction(activity, channelId)
                            )
                        )
                    )
                } else {
                    activity.releasePlayer()
                    activity.vistaLettore.setVisibility(8)
                    activity.pannello.show(
                        activity.getString(R.string.errore_riproduzione),
                        activity.getString(R.string.flusso_non_risponde),
                        listOf(
                            Pair(
                                activity.getString(R.string.riprova),
                                ReloadAction(channelId, activity)
                            )
                        )
                    )
                }
            }
        }
    }

    override fun x(state: Int) {
        val retryTask = activity.retryTask
        val handler = activity.handler
        if (state == 3) {
            // On state 3, wrapped is reset and the 30-second retry is restarted, replacing any
            // retry already posted.
            activity.progress.wrapped = false
            handler.removeCallbacks(retryTask)
            handler.postDelayed(retryTask, 30000L)
        }
    }
}
