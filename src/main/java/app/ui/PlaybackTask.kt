package app.ui

import android.os.SystemClock
import android.util.Log
import androidx.media3.common.Player
import it.sylavan.app.R
import it.sylavan.app.RiproduzioneActivity
import app.ui.PlayerCloseAction as PlaybackAction

/**
 * Compiti periodici della riproduzione, scelti da [firma]:
 * 0 = aggiornamento dell'interfaccia, 1 = salvataggio dell'avanzamento, altro = watchdog.
 */
class PlaybackTask(
    val rpa: RiproduzioneActivity,
    val firma: Int // 0 = aggiornamento, 1 = salvaAvanzamento, altro = watchdog
) : Runnable {
    /**
     * Each branch reposts itself, so one instance keeps running until a branch returns early or
     * the activity is finishing.
     */
    override fun run() {
        when (firma) {
            0 -> {
                rpa.updatePlayerUi()
                // The interface is refreshed every 500 ms, and this stops once the activity is
                // finishing.
                if (!rpa.isFinishing) rpa.handler.postDelayed(this, 500L)
            }
            1 -> {
                // Senza player il salvataggio periodico si ferma
                val player = rpa.player ?: return
                val dur = player.duration
                val pos = player.currentPosition
                // Duration is not positive before the media is ready, so nothing is saved then.
                // Values are stored in whole seconds, so 90500 ms becomes 90.
                if (dur > 0 && pos > 0) {
                    if (rpa.itemId != 0) {
                        rpa.archivio.saveProgress(
                            rpa.itemType,
                            rpa.itemId,
                            rpa.itemName,
                            pos / 1000L,
                            dur / 1000L,
                            rpa.containerId,
                            rpa.seasonNumber,
                            rpa.episodeNumber
                        )
                    }
                }
                // This is rescheduled every 15 s even when nothing was saved.
                rpa.handler.postDelayed(this, 15000L)
            }
            else -> {
                val player = rpa.player ?: return
                // The watchdog acts only if the player is still buffering when it fires. Otherwise
                // it ends without reposting.
                if (player.playbackState != Player.STATE_BUFFERING) return
                // This reads as (live without catch-up) or (not yet started). The else branch
                // covers on-demand or catch-up after playback began.
                if (rpa.isLive && rpa.currentProgram == null || !rpa.started) {
                    // Diretta: si passa alla sorgente successiva, se consentito
                    if (rpa.isLive && rpa.canAutoSwitch()) {
                        rpa.selectSource(rpa.sourcePicker.nextUnusedIndex() ?: return)
                    }
                } else {
                    val pos = player.currentPosition
                    // Once the breaker refuses, the player is released and an error with retry and
                    // back is shown instead of seeking again.
                    if (!rpa.retryLimiter.allow(SystemClock.elapsedRealtime())) {
                        Log.w("SylaVan-Recovery", "watchdog_vod circuito_aperto")
                        rpa.releasePlayer()
                        rpa.hidePlayerUi()
                        rpa.showPanelMessage(
                            rpa.getString(R.string.errore_riproduzione),
                            rpa.getString(R.string.sorgente_instabile),
                            listOf(
                                rpa.getString(R.string.riprova) to PlaybackAction(rpa, 5),
                                rpa.getString(R.string.indietro) to PlaybackAction(rpa, 6)
                            )
                        )
                    } else {
                        Log.w("SylaVan-Recovery", "watchdog_vod riconnessione posizione_ms=$pos")
                        // Seeking to the current position makes the player load again from the
                        // point where it stalled.
                        rpa.seekTo(pos)
                    }
                }
            }
        }
    }
}
