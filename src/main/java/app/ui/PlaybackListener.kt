package app.ui

import android.os.SystemClock
import android.view.View
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException
import it.sylavan.app.R
import it.sylavan.app.RiproduzioneActivity
import app.ui.PlayerCloseAction as PlaybackAction

/**
 * Ascoltatore del player: gestisce errori, cambi di stato e aggiornamenti dell'interfaccia.
 */
class PlaybackListener(val rpa: RiproduzioneActivity) : Player.Listener {

    override fun onPlayerError(error: PlaybackException) {
        val handler = rpa.handler
        // The pending watchdog and auto-hide are cancelled first so they cannot act on the failed
        // player.
        handler.removeCallbacks(rpa.watchdogRunnable)
        handler.removeCallbacks(rpa.resetSourcesRunnable)
        val liveDiretta = rpa.isLive && rpa.currentProgram == null
        // Codici HTTP per cui riprovare non ha senso
        var fatal = false
        var cause: Throwable? = error
        // This walks the cause chain, and only the first HTTP response error found decides.
        while (cause != null) {
            if (cause is InvalidResponseCodeException) {
                // These statuses stop retries at once, while any other status stays retryable.
                fatal = cause.responseCode in setOf(401, 403, 404, 410)
                break
            }
            cause = cause.cause
        }
        // Plain live always retries. On-demand and catch-up retry only while the circuit breaker
        // allows it.
        val retry = !fatal && (liveDiretta || rpa.retryLimiter.allow(SystemClock.elapsedRealtime()))
        val action = if (retry) {
            rpa.sourcePicker.nextAction(rpa.isLive && rpa.canAutoSwitch())
        } else {
            RepeatSource
        }
        when (action) {
            is SwitchSource -> {
                rpa.selectSource(action.indice)
            }
            FirstSource -> { // Si riprova la stessa sorgente dopo un attimo
                // Only one delayed retry is kept: a previous one is cancelled before scheduling.
                rpa.pendingRetry?.let { handler.removeCallbacks(it) }
                // The current request counter and position are handed to the delayed seek, which
                // runs after 1.5 s.
                val myId = rpa.generation
                val resumePos = rpa.player?.currentPosition ?: 0L
                val retryTask = DelayedSeek(myId, rpa, resumePos)
                    .also { rpa.pendingRetry = it }
                handler.postDelayed(retryTask, 1500)
            }
            RepeatSource -> {
                rpa.releasePlayer()
                // Catch-up failures get their own message offering a return to live. The return
                // skips the generic error.
                if (rpa.currentProgram != null) {
                    rpa.hidePlayerUi()
                    rpa.showPanelMessage(
                        rpa.getString(R.string.catchup_niente_titolo),
                        rpa.getString(R.string.catchup_niente_spiega),
                        listOf(
                            rpa.getString(R.string.catchup_torna_diretta) to PlaybackAction(rpa, 7),
                            rpa.getString(R.string.indietro) to PlaybackAction(rpa, 8)
                        )
                    )
                    return
                }
                rpa.hidePlayerUi()
                rpa.showPanelMessage(
                    rpa.getString(R.string.errore_riproduzione),
                    rpa.getString(R.string.flusso_non_risponde),
                    listOf(
                        rpa.getString(R.string.riprova) to PlaybackAction(rpa, 9),
                        rpa.getString(R.string.indietro) to PlaybackAction(rpa, 10)
                    )
                )
            }
        }
    }

    override fun onTracksChanged(tracks: Tracks) {
        rpa.updatePlayerUi()
    }

    override fun onPlaybackStateChanged(stato: Int) {
        val handler = rpa.handler
        val hide = rpa.resetSourcesRunnable
        val watchdog = rpa.watchdogRunnable
        if (stato == Player.STATE_READY) {
            // Prima riproduzione effettiva: via l'indicatore di caricamento
            rpa.loadingView?.visibility = View.GONE
            // Because started is set here, the start hook and task 4 run once per playback.
            if (!rpa.started) {
                rpa.started = true
                rpa.onPlaybackStarted()
                rpa.playPauseButton.post(DelayedUiTask(rpa, 4))
            }
            // bloccato is cleared on every transition to READY.
            rpa.sourcePicker.fontiMostrate = false
            handler.removeCallbacks(hide)
            // The controls hide 30 s after each READY, and the timer restarts each time.
            handler.postDelayed(hide, 30000L)
        }
        val blockPlayer = !rpa.isLive || rpa.currentProgram != null
        if (stato == Player.STATE_BUFFERING) {
            // The 3 s watchdog is armed for live with more than one source, or for on-demand and
            // catch-up after start. Any other state or case cancels it.
            if ((rpa.isLive && rpa.currentProgram == null && rpa.sources.size > 1) || blockPlayer && rpa.started) {
                handler.removeCallbacks(watchdog)
                handler.postDelayed(watchdog, 3000L)
                return
            }
        }
        handler.removeCallbacks(watchdog)
    }

}
