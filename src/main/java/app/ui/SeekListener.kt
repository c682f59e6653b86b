package app.ui

import android.widget.SeekBar
import it.sylavan.app.RiproduzioneActivity

/**
 * Segue il trascinamento della barra di avanzamento e mostra la posizione scelta.
 */
class SeekListener(val activity: RiproduzioneActivity) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Programmatic progress updates are ignored, so only user drags change the pending seek.
        if (!fromUser) return
        val player = activity.player ?: return
        val dur = player.duration
        if (dur <= 0) return
        activity.isSeeking = true
        // La barra va da 0 a 1000
        val seek = dur * progress / 1000L
        activity.seekTarget = seek
        activity.positionText.text = RiproduzioneActivity.formatDuration(seek)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        activity.isSeeking = true
        // Any queued seek is dropped while the user drags; the periodic progress saver keeps running.
        activity.pendingRetry?.let { activity.handler.removeCallbacks(it) }
        activity.pendingRetry = null
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // The chosen position is applied only when the bar is released.
        activity.commitSeek()
    }
}
