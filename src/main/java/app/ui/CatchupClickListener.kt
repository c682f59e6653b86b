/*
 * Handles a click on a schedule entry for two screens: kind 0 treats the activity as
 * OraInTvActivity, any other kind as RiproduzioneActivity. Both branches act only when the click
 * is allowed, or when hasEnd holds with a positive count. They return quietly when no channel is
 * current, and show a toast when there is no active login or it is not of type xtream. Otherwise
 * they build a time-shift URL from the login credentials, the channel's archive id, the programme
 * length in minutes and its start time. They then hide the schedule panel, record the programme,
 * reset source selection and play the URL on an existing or new player.
 */
package app.ui

import android.view.View
import android.widget.Toast
import androidx.media3.common.MediaItem
import app.iptv.provider.IptvProviderClient
import androidx.appcompat.app.AppCompatActivity
import it.sylavan.app.OraInTvActivity
import it.sylavan.app.R
import it.sylavan.app.RiproduzioneActivity

/**
 * Click on a programme of the schedule: when allowed, plays the programme as
 * catch-up (time-shift URL) for Xtream logins; otherwise shows
 * "catchup_non_disponibile".
 */
internal class CatchupClickListener(
    private val allowed: Boolean,
    private val hasEnd: Boolean,
    private val count: Int,
    private val target: AppCompatActivity,
    private val program: EpgProgram,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val target = this@CatchupClickListener.target as OraInTvActivity
                    // && binds tighter than ||, so this reads allowed || (hasEnd && count > 0);
                    // with allowed false, hasEnd true and count 0, the click does nothing.
                    if (allowed || hasEnd && count > 0) {
                        val channel = target.guida ?: return
                        val login = target.deposito.getActiveLogin()
                        if (login == null || login.type != "xtream") {
                            val msg = target.getString(R.string.catchup_non_disponibile)
                            // A blank string resource shows no toast, but the click still ends
                            // here.
                            if (!msg.isBlank()) {
                                Toast.makeText(target, msg, Toast.LENGTH_SHORT).show()
                            }
                            return
                        }
                        val provider = IptvProviderClient(
                            login.host,
                            login.user,
                            login.password
                        )
                        // Duration in minutes, at least one
                        val minutes = (((program.endTime - program.startTime) / 60000L).toInt())
                            .coerceAtLeast(1)
                        // For a programme from 0 to 5,400,000 ms the length is 90 minutes; an end
                        // within one minute of the start, or before it, gives 0 or less and is
                        // raised to 1.
                        val catchupUrl = provider.buildTimeshiftUrl(
                            channel.archiveId,
                            minutes,
                            program.startTime
                        )
                        target.pannelloPalinsesto.visibility = android.view.View.GONE
                        target.programmaCorrente = program
                        target.annullaAttese()
                        target.sceltaFonti.reset(1, 0)
                        // A player is created only when the activity has none; the listener is
                        // attached once, and storing the player on the view and the activity lets
                        // later clicks reuse it.
                        val player = target.player ?: PlayerFactory.create(
                            target,
                            true
                        ).apply {
                            addListener(target.ascoltatoreLettore)
                            target.vistaLettore.player = this
                            target.player = this
                        }
                        // setMediaItem replaces whatever was loaded, and playWhenReady starts
                        // playback as soon as prepare has buffered enough.
                        player.setMediaItem(MediaItem.fromUri(catchupUrl))
                        player.prepare()
                        player.playWhenReady = true
                        // Fullscreen is entered only when not already active; the strip is shown
                        // in both cases.
                        if (!target.aSchermoIntero) target.entraSchermoIntero()
                        target.mostraStriscia()
                    }
                    return
            }
            else -> {
                val target = this@CatchupClickListener.target as RiproduzioneActivity
                    if (allowed || hasEnd && count > 0) {
                        // This gate and the login check repeat the kind 0 branch for the second
                        // screen type.
                        val channel = target.channel ?: return
                        val login = target.preferences.getActiveLogin()
                        if (login == null || login.type != "xtream") {
                            val msg = target.getString(R.string.catchup_non_disponibile)
                            if (!msg.isBlank()) {
                                Toast.makeText(target, msg, Toast.LENGTH_SHORT).show()
                            }
                            return
                        }
                        val provider = IptvProviderClient(
                            login.host,
                            login.user,
                            login.password
                        )
                        // Duration in minutes, at least one
                        val minutes = (((program.endTime - program.startTime) / 60000L).toInt())
                            .coerceAtLeast(1)
                        val catchupUrl = provider.buildTimeshiftUrl(
                            channel.archiveId,
                            minutes,
                            program.startTime
                        )
                        target.schedulePanel.visibility = android.view.View.GONE
                        target.currentProgram = program
                        // currentUrl is replaced with the catch-up URL so the activity's later
                        // steps use this stream rather than the live one.
                        target.currentUrl = catchupUrl
                        // The source lists are emptied on both the activity and the options
                        // controller, and the change listener is dropped, so the catch-up stream
                        // offers no alternate sources.
                        target.sources = emptyList()
                        target.optionsController.sources = emptyList<String>()
                        target.optionsController.changeListener = null
                        // When the options panel is already visible, showOptions is called again,
                        // so it picks up the emptied source list.
                        if (target.optionsController.isShown()) target.optionsController.showOptions()
                        // Pending retry entries are dropped so no queued retry of the previous
                        // stream runs after the switch.
                        target.retryLimiter.queue.clear()
                        target.sourcePicker.reset(1, 0)
                        // An existing player is reused. Otherwise createPlayer's result is stored
                        // on the activity before use.
                        val player = target.player ?: target.createPlayer().also { target.player = it }
                        player.setMediaItem(MediaItem.fromUri(catchupUrl))
                        player.prepare()
                        player.playWhenReady = true
                        target.updatePlayerUi()
                        target.updateStrip()
                    }
                    return
            }
        }
    }
}
