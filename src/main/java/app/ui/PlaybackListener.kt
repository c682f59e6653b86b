/*
 * Handles player callbacks for the playback activity. On an error it first cancels the watchdog
 * and source reset, then either switches source, schedules a retry at the current position, or
 * releases the player and shows a message panel. onPlaybackStateChanged uses the same activity
 * handler to arm the watchdog while buffering and to reschedule the source reset after each READY.
 * Whether a programme is selected on a live stream decides the error path and when the watchdog is
 * armed.
 */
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
class PlaybackListener(val activity: RiproduzioneActivity) : Player.Listener {

    override fun onPlayerError(error: PlaybackException) {
        val handler = activity.handler
        // The pending watchdog and source reset are cancelled first so they cannot act on the
        // failed player.
        handler.removeCallbacks(activity.watchdogRunnable)
        handler.removeCallbacks(activity.resetSourcesRunnable)
        // True only for a live stream with no programme selected. Such a stream retries without
        // consulting retryLimiter.
        val liveDiretta = activity.isLive && activity.currentProgram == null
        // Codici HTTP per cui riprovare non ha senso
        var fatal = false
        // Walks the cause chain to the first InvalidResponseCodeException and stops there. For
        // example, a wrapped 404 makes fatal true, while a 500 leaves it false and allows a retry.
        var cause: Throwable? = error
        while (cause != null) {
            if (cause is InvalidResponseCodeException) {
                fatal = cause.responseCode in setOf(401, 403, 404, 410)
                break
            }
            cause = cause.cause
        }
        // Because of short-circuiting, allow() is called only for non-direct streams, and never
        // when the response code is fatal.
        val retry = !fatal && (liveDiretta || activity.retryLimiter.allow(SystemClock.elapsedRealtime()))
        val action = if (retry) {
            activity.sourcePicker.nextAction(activity.isLive && activity.canAutoSwitch())
        } else {
            // When no retry is allowed, RepeatSource is used as the give-up branch, which releases
            // the player below.
            RepeatSource
        }
        when (action) {
            is SwitchSource -> {
                activity.selectSource(action.indice)
            }
            FirstSource -> { // Si riprova la stessa sorgente dopo un attimo
                // Only one DelayedSeek stays queued. It is kept in pendingRetry so that
                // SeekListener can drop it when the user starts dragging.
                activity.pendingRetry?.let { handler.removeCallbacks(it) }
                val generation = activity.generation
                // The retry resumes from the current position. If the player is already gone, it
                // resumes from 0.
                val resumePos = activity.player?.currentPosition ?: 0L
                val retryTask = DelayedSeek(generation, activity, resumePos)
                    .also { activity.pendingRetry = it }
                handler.postDelayed(retryTask, 1500)
            }
            RepeatSource -> {
                activity.releasePlayer()
                // A selected programme gets its own panel and returns early, so the generic error
                // panel appears only without a programme.
                if (activity.currentProgram != null) {
                    activity.hidePlayerUi()
                    activity.showPanelMessage(
                        activity.getString(R.string.catchup_niente_titolo),
                        activity.getString(R.string.catchup_niente_spiega),
                        listOf(
                            activity.getString(R.string.catchup_torna_diretta) to PlaybackAction(activity, 7),
                            activity.getString(R.string.indietro) to PlaybackAction(activity, 8)
                        )
                    )
                    return
                }
                activity.hidePlayerUi()
                activity.showPanelMessage(
                    activity.getString(R.string.errore_riproduzione),
                    activity.getString(R.string.flusso_non_risponde),
                    listOf(
                        activity.getString(R.string.riprova) to PlaybackAction(activity, 9),
                        activity.getString(R.string.indietro) to PlaybackAction(activity, 10)
                    )
                )
            }
        }
    }

    override fun onTracksChanged(tracks: Tracks) {
        activity.updatePlayerUi()
    }

    override fun onPlaybackStateChanged(stato: Int) {
        val handler = activity.handler
        val resetSources = activity.resetSourcesRunnable
        val watchdog = activity.watchdogRunnable
        if (stato == Player.STATE_READY) {
            // Prima riproduzione effettiva: via l'indicatore di caricamento
            activity.loadingView?.visibility = View.GONE
            // started guards onPlaybackStarted and the delayed UI task so they run only while
            // started is still false.
            if (!activity.started) {
                activity.started = true
                activity.onPlaybackStarted()
                activity.playPauseButton.post(DelayedUiTask(activity, 4))
            }
            // fontiMostrate is cleared on every transition to READY.
            activity.sourcePicker.fontiMostrate = false
            handler.removeCallbacks(resetSources)
            // The sources are reset 30 s after each READY, and the timer restarts each time.
            handler.postDelayed(resetSources, 30000L)
        }
        // True for on-demand content, or for a live stream with a programme selected.
        val onDemandOrCatchup = !activity.isLive || activity.currentProgram != null
        if (stato == Player.STATE_BUFFERING) {
            // The watchdog is armed in two cases: a plain live stream with another source to fall
            // back on, or on-demand or catchup once playback has started. A single-source live
            // stream never arms it.
            if ((activity.isLive && activity.currentProgram == null && activity.sources.size > 1) || onDemandOrCatchup && activity.started) {
                handler.removeCallbacks(watchdog)
                // Re-posting restarts the 3 s countdown, so the watchdog fires only after 3 s
                // without another buffering callback.
                handler.postDelayed(watchdog, 3000L)
                return
            }
        }
        // Any other state, or buffering that matches neither case, cancels the watchdog.
        handler.removeCallbacks(watchdog)
    }

}
