/*
 * Reacts to playback errors and state changes of the player in an OraInTvActivity. On an error it
 * asks sceltaFonti for the next step. The step is one of three: switch to another entry of
 * sorgenti, restart from the first source after a delay, or stop playback and show a panel with a
 * reload button. Reaching STATE_READY posts azzeraFontiTask again. Because onPlayerError cancels
 * that task, an error within 30 s of becoming ready stops the pending reset.
 */
package app.ui

import android.util.Log
import android.view.View
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import app.iptv.provider.IptvProviderClient
import it.sylavan.app.OraInTvActivity
import it.sylavan.app.R
import app.ui.ActivityCallback as ReloadAction

class PlayerEventListener(val activity: OraInTvActivity) : Player.Listener {

    /**
     * The pending source reset is cancelled first, so it cannot run while this event is handled.
     */
    override fun onPlayerError(error: PlaybackException) {
        activity.handler.removeCallbacks(activity.azzeraFontiTask)
        // Auto-switching needs no current programme, the preference enabled (default true),
        // sorgenteCambiata false, and at least two sources.
        val shouldAutoSwitch = activity.programmaCorrente == null &&
            activity.deposito.prefs.getBoolean("cambio_fonte_auto", true) &&
            !activity.sorgenteCambiata &&
            activity.sorgenti.size > 1
        when (val next = activity.sceltaFonti.nextAction(shouldAutoSwitch)) {
            is SwitchSource -> {
                // getOrNull turns an out-of-range index into no action at all, leaving the player
                // in its error state.
                val source = activity.sorgenti.getOrNull(next.indice)
                if (source != null) {
                    activity.annullaAttese()
                    activity.indiceSorgente = next.indice
                    Log.i("SylaVan/diretta", "fonte successiva: ${source.qualita}")
                    val opzioni = activity.opzioni
                    // Keeps the options panel's selection in step with the new source and redraws
                    // it only while it is shown.
                    opzioni.selectedIndex = activity.indiceSorgente
                    if (opzioni.isShown()) {
                        opzioni.showOptions()
                    }
                    activity.player?.let { player ->
                        player.setMediaItem(MediaItem.fromUri(source.url))
                        player.prepare()
                        // Setting playWhenReady starts the new source as soon as prepare has it
                        // ready.
                        player.playWhenReady = true
                    }
                }
            }

            FirstSource -> {
                // Any earlier StartupTask is removed before the new one is stored and posted, so
                // this path leaves only one pending. The new task carries the current generazione.
                activity.attesaTask?.let(activity.handler::removeCallbacks)
                val startupTask = StartupTask(activity.generazione, activity)
                activity.attesaTask = startupTask
                activity.handler.postDelayed(startupTask, 1500L)
            }

            RepeatSource -> {
                val program = activity.programmaCorrente
                val channelId = activity.idCanale
                // Both branches stop the player and hide its view. With a current programme the
                // panel reports no catch-up and its button goes back to live; otherwise it reports
                // a stream error with a retry button.
                if (program != null) {
                    activity.fermaLettore()
                    activity.vistaLettore.setVisibility(View.GONE)
                    IptvProviderClient.bindPanel(activity.pannello,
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
                    activity.fermaLettore()
                    activity.vistaLettore.setVisibility(View.GONE)
                    IptvProviderClient.bindPanel(activity.pannello,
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

    override fun onPlaybackStateChanged(state: Int) {
        val resetTask = activity.azzeraFontiTask
        val handler = activity.handler
        // Any other state leaves a posted reset untouched.
        if (state == Player.STATE_READY) {
            // When ready, fontiMostrate is reset and the source reset is posted again for 30 s
            // later, replacing any one already posted.
            activity.sceltaFonti.fontiMostrate = false
            handler.removeCallbacks(resetTask)
            handler.postDelayed(resetTask, 30000L)
        }
    }
}
