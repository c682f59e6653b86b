/*
 * Three handler tasks for the playback activity share one Runnable, selected by kind. They are a
 * 500 ms interface refresh, a 15 s progress save, and the buffering watchdog that PlaybackListener
 * posts after 3 s of buffering. The first two re-post themselves. The watchdog runs once per post
 * and either switches live source, seeks back to the current position, or, when retryLimiter
 * refuses, releases the player and shows an error panel.
 */
package app.ui

import android.os.SystemClock
import android.util.Log
import androidx.media3.common.Player
import it.sylavan.app.R
import it.sylavan.app.RiproduzioneActivity
import app.ui.PlayerCloseAction as PlaybackAction

/**
 * Compiti periodici della riproduzione, scelti da [kind]:
 * 0 = aggiornamento dell'interfaccia, 1 = salvataggio dell'avanzamento, altro = watchdog.
 */
class PlaybackTask(
    val activity: RiproduzioneActivity,
    val kind: Int // 0 = aggiornamento, 1 = salvaAvanzamento, altro = watchdog
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                activity.updatePlayerUi()
                // The refresh loop ends once the activity is finishing.
                if (!activity.isFinishing) activity.handler.postDelayed(this, 500L)
            }
            1 -> {
                // Senza player il salvataggio periodico si ferma
                val player = activity.player ?: return
                val dur = player.duration
                val pos = player.currentPosition
                // Values are in ms and are stored as whole seconds, so 90500 ms is saved as 90. An
                // unknown duration, position 0 or itemId 0 skips the save, but the loop still
                // re-posts.
                if (dur > 0 && pos > 0) {
                    if (activity.itemId != 0) {
                        activity.archivio.saveProgress(
                            activity.itemType,
                            activity.itemId,
                            activity.itemName,
                            pos / 1000L,
                            dur / 1000L,
                            activity.containerId,
                            activity.seasonNumber,
                            activity.episodeNumber
                        )
                    }
                }
                activity.handler.postDelayed(this, 15000L)
            }
            else -> {
                val player = activity.player ?: return
                // The watchdog does nothing if buffering ended before it fired.
                if (player.playbackState != Player.STATE_BUFFERING) return
                // This reads as (plain live) || not started. A stream that has not started comes
                // here, but only a live one can switch source.
                if (activity.isLive && activity.currentProgram == null || !activity.started) {
                    // Diretta: si passa alla sorgente successiva, se consentito
                    if (activity.isLive && activity.canAutoSwitch()) {
                        // If no unused source remains, the watchdog stops without acting.
                        activity.selectSource(activity.sourcePicker.nextUnusedIndex() ?: return)
                    }
                } else {
                    val pos = player.currentPosition
                    // The limiter is shared with onPlayerError, so watchdog reconnects and error
                    // retries draw on the same allowance.
                    if (!activity.retryLimiter.allow(SystemClock.elapsedRealtime())) {
                        Log.w("SylaVan-Recovery", "watchdog_vod circuito_aperto")
                        activity.releasePlayer()
                        activity.hidePlayerUi()
                        activity.showPanelMessage(
                            activity.getString(R.string.errore_riproduzione),
                            activity.getString(R.string.sorgente_instabile),
                            listOf(
                                activity.getString(R.string.riprova) to PlaybackAction(activity, 5),
                                activity.getString(R.string.indietro) to PlaybackAction(activity, 6)
                            )
                        )
                    } else {
                        Log.w("SylaVan-Recovery", "watchdog_vod riconnessione posizione_ms=$pos")
                        // Seeks to the position read above, so the viewer keeps their place.
                        activity.seekTo(pos)
                    }
                }
            }
        }
    }
}
