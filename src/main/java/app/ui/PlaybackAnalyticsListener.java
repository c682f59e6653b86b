/*
 * Media3 analytics callback that turns player events into counters and log lines. Counters for
 * bytes, dropped frames, audio underruns and frame-processing offsets only grow, while bandwidth
 * keeps the latest estimate. Rebuffering is tracked with wasReady and bufferStartTime. Buffering
 * counts only after the player has been ready, and an open interval closes at the next ready state
 * or at release. Nothing resets the fields, so the summary covers everything since construction.
 */
package app.ui;

import android.os.SystemClock;
import android.util.Log;

import androidx.media3.common.Format;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;

import java.io.IOException;

/**
 * Collects playback statistics for one player and logs them under "SylaVan-Playback". Per-event
 * lines are written as events arrive, and a summary is written on release. All times come from
 * elapsedRealtime, which is monotonic and not moved by wall-clock changes.
 */
public final class PlaybackAnalyticsListener implements AnalyticsListener {
    public final String playerType;
    /**
     * Construction time in elapsedRealtime milliseconds; the summary duration is measured from
     * here, not from the first frame.
     */
    public final long startTime;
    /**
     * Total milliseconds spent rebuffering, added each time an interval closes.
     */
    public long rebufferMs;
    /**
     * Sum of the bytes reported by every bandwidth sample.
     */
    public long bytesLoaded;
    /**
     * Latest bitrate estimate, overwritten on each sample and repeated in the rebuffer and summary
     * lines.
     */
    public long bandwidth;
    public int rebufferCount;
    public int droppedFrames;
    public int underrunCount;
    /**
     * offsetCount and offsetSumUs are divided in the summary to give the average offset in
     * microseconds.
     */
    public int offsetCount;
    public long offsetSumUs;
    /**
     * Set on the first ready state and never cleared, so buffering before first playback is not
     * counted as a rebuffer.
     */
    public boolean wasReady;
    /**
     * Start of the open rebuffer interval, or null when none is open; the null check also stops
     * one interval from being counted twice.
     */
    public Long bufferStartTime;

    public PlaybackAnalyticsListener(String playerType) {
        this.playerType = playerType;
        this.startTime = SystemClock.elapsedRealtime();
    }

    @Override
    public final void onVideoFrameProcessingOffset(EventTime eventTime, long offsetUs, int count) {
        // Accumulated for the average offset in the summary.
        this.offsetSumUs += offsetUs;
        this.offsetCount += count;
    }

    @Override
    public final void onPlayerError(EventTime eventTime, PlaybackException error) {
        // Maps the numeric code to its PlaybackException constant name for the log. Codes of
        // 1000000 and above are reported as custom, and any other unknown code, such as 999, is
        // reported as invalid.
        String errorName;
        switch (error.errorCode) {
            case -110: errorName = "ERROR_CODE_CONTENT_ALREADY_PLAYING"; break;
            case -109: errorName = "ERROR_CODE_END_OF_PLAYLIST"; break;
            case -108: errorName = "ERROR_CODE_SETUP_REQUIRED"; break;
            case -107: errorName = "ERROR_CODE_SKIP_LIMIT_REACHED"; break;
            case -106: errorName = "ERROR_CODE_NOT_AVAILABLE_IN_REGION"; break;
            case -105: errorName = "ERROR_CODE_PARENTAL_CONTROL_RESTRICTED"; break;
            case -104: errorName = "ERROR_CODE_CONCURRENT_STREAM_LIMIT"; break;
            case -103: errorName = "ERROR_CODE_PREMIUM_ACCOUNT_REQUIRED"; break;
            case -102: errorName = "ERROR_CODE_AUTHENTICATION_EXPIRED"; break;
            case -100: errorName = "ERROR_CODE_DISCONNECTED"; break;
            case -6: errorName = "ERROR_CODE_NOT_SUPPORTED"; break;
            case -4: errorName = "ERROR_CODE_PERMISSION_DENIED"; break;
            case -3: errorName = "ERROR_CODE_BAD_VALUE"; break;
            case -2: errorName = "ERROR_CODE_INVALID_STATE"; break;
            case 1000: errorName = "ERROR_CODE_UNSPECIFIED"; break;
            case 1001: errorName = "ERROR_CODE_REMOTE_ERROR"; break;
            case 1002: errorName = "ERROR_CODE_BEHIND_LIVE_WINDOW"; break;
            case 1003: errorName = "ERROR_CODE_TIMEOUT"; break;
            case 1004: errorName = "ERROR_CODE_FAILED_RUNTIME_CHECK"; break;
            case 2000: errorName = "ERROR_CODE_IO_UNSPECIFIED"; break;
            case 2001: errorName = "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED"; break;
            case 2002: errorName = "ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT"; break;
            case 2003: errorName = "ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE"; break;
            case 2004: errorName = "ERROR_CODE_IO_BAD_HTTP_STATUS"; break;
            case 2005: errorName = "ERROR_CODE_IO_FILE_NOT_FOUND"; break;
            case 2006: errorName = "ERROR_CODE_IO_NO_PERMISSION"; break;
            case 2007: errorName = "ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED"; break;
            case 2008: errorName = "ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE"; break;
            case 3001: errorName = "ERROR_CODE_PARSING_CONTAINER_MALFORMED"; break;
            case 3002: errorName = "ERROR_CODE_PARSING_MANIFEST_MALFORMED"; break;
            case 3003: errorName = "ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED"; break;
            case 3004: errorName = "ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED"; break;
            case 4001: errorName = "ERROR_CODE_DECODER_INIT_FAILED"; break;
            case 4002: errorName = "ERROR_CODE_DECODER_QUERY_FAILED"; break;
            case 4003: errorName = "ERROR_CODE_DECODING_FAILED"; break;
            case 4004: errorName = "ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES"; break;
            case 4005: errorName = "ERROR_CODE_DECODING_FORMAT_UNSUPPORTED"; break;
            case 4006: errorName = "ERROR_CODE_DECODING_RESOURCES_RECLAIMED"; break;
            case 5001: errorName = "ERROR_CODE_AUDIO_TRACK_INIT_FAILED"; break;
            case 5002: errorName = "ERROR_CODE_AUDIO_TRACK_WRITE_FAILED"; break;
            case 5003: errorName = "ERROR_CODE_AUDIO_TRACK_OFFLOAD_WRITE_FAILED"; break;
            case 5004: errorName = "ERROR_CODE_AUDIO_TRACK_OFFLOAD_INIT_FAILED"; break;
            case 6000: errorName = "ERROR_CODE_DRM_UNSPECIFIED"; break;
            case 6001: errorName = "ERROR_CODE_DRM_SCHEME_UNSUPPORTED"; break;
            case 6002: errorName = "ERROR_CODE_DRM_PROVISIONING_FAILED"; break;
            case 6003: errorName = "ERROR_CODE_DRM_CONTENT_ERROR"; break;
            case 6004: errorName = "ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED"; break;
            case 6005: errorName = "ERROR_CODE_DRM_DISALLOWED_OPERATION"; break;
            case 6006: errorName = "ERROR_CODE_DRM_SYSTEM_ERROR"; break;
            case 6007: errorName = "ERROR_CODE_DRM_DEVICE_REVOKED"; break;
            case 6008: errorName = "ERROR_CODE_DRM_LICENSE_EXPIRED"; break;
            case 7000: errorName = "ERROR_CODE_VIDEO_FRAME_PROCESSOR_INIT_FAILED"; break;
            case 7001: errorName = "ERROR_CODE_VIDEO_FRAME_PROCESSING_FAILED"; break;
            default: errorName = error.errorCode >= 1000000 ? "custom error code" : "invalid error code"; break;
        }
        // Only the simple class name of the cause is logged, or "-" when there is no cause.
        Throwable cause = error.getCause();
        String simpleName = cause != null ? cause.getClass().getSimpleName() : "-";
        Log.e("SylaVan-Playback", "tipo=" + this.playerType + " errore_player=" + errorName + " causa=" + simpleName);
    }

    @Override
    public final void onBandwidthEstimate(EventTime eventTime, int loadTimeMs, long bytes, long bitrateEstimate) {
        // bytes is summed across samples, while bandwidth keeps only the newest estimate.
        this.bytesLoaded += bytes;
        this.bandwidth = bitrateEstimate;
    }

    @Override
    public final void onAudioDecoderInitialized(EventTime eventTime, String decoderName, long initMs) {
        Log.i("SylaVan-Playback", "tipo=" + this.playerType + " decoder_audio=" + decoderName + " init_ms=" + initMs);
    }

    @Override
    public final void onAudioUnderrun(EventTime eventTime, int bufferSize, long bufferMs, long lastFeedMs) {
        // Incremented before logging, so the first underrun is logged as 1.
        int count = this.underrunCount + 1;
        this.underrunCount = count;
        Log.w("SylaVan-Playback", "tipo=" + this.playerType + " underrun_audio=" + count + " buffer_ms=" + bufferMs + " ultimo_feed_ms=" + lastFeedMs);
    }

    @Override
    public final void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        // Logged only; a load error changes no counter.
        Log.w("SylaVan-Playback", "tipo=" + this.playerType + " errore_caricamento=" + error.getClass().getSimpleName() + " dato=" + mediaLoadData.dataType + " annullato=" + wasCanceled + " durata_ms=" + loadEventInfo.loadDurationMs);
    }

    @Override
    public final void onPlaybackStateChanged(EventTime eventTime, int state) {
        // For the sequence BUFFERING, READY, BUFFERING, READY, the first buffering is ignored
        // because wasReady is false. The second opens interval 1, and the last READY adds its
        // length to rebufferMs. STATE_IDLE and STATE_ENDED change nothing.
        if (state != Player.STATE_BUFFERING) {
            if (state == Player.STATE_READY) {
                Long startedAt = this.bufferStartTime;
                if (startedAt != null) {
                    // For example, buffering that starts at 10000 and ends with ready at 12500
                    // adds 2500 ms.
                    long elapsedRealtime = SystemClock.elapsedRealtime() - startedAt.longValue();
                    this.rebufferMs += elapsedRealtime;
                    Log.i("SylaVan-Playback", "tipo=" + this.playerType + " rebuffer_fine n=" + this.rebufferCount + " durata_ms=" + elapsedRealtime + " banda_bps=" + this.bandwidth);
                    this.bufferStartTime = null;
                }
                // Only buffering after the first ready state counts as a rebuffer.
                this.wasReady = true;
                return;
            }
            return;
        }
        // Repeated buffering reports inside one open interval are ignored, because bufferStartTime
        // is already set.
        if (this.wasReady && this.bufferStartTime == null) {
            this.rebufferCount++;
            this.bufferStartTime = Long.valueOf(SystemClock.elapsedRealtime());
            Log.w("SylaVan-Playback", "tipo=" + this.playerType + " rebuffer_inizio n=" + this.rebufferCount + " banda_bps=" + this.bandwidth);
        }
    }

    @Override
    public final void onDroppedVideoFrames(EventTime eventTime, int count, long windowMs) {
        // count is added to the total; windowMs appears only in the log line.
        this.droppedFrames += count;
        Log.w("SylaVan-Playback", "tipo=" + this.playerType + " frame_persi=" + count + " finestra_ms=" + windowMs);
    }

    @Override
    public final void onVideoInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
        // A null codecs string is logged as "-"; the other format fields are logged as they are.
        String codecs = format.codecs == null ? "-" : format.codecs;
        Log.i("SylaVan-Playback", "tipo=" + this.playerType + " video=" + format.width + "x" + format.height + " fps=" + format.frameRate + " bitrate=" + format.bitrate + " codec=" + codecs);
    }

    @Override
    public final void onPlayerReleased(EventTime eventTime) {
        // Closes a rebuffer still open at release, so its time is included in the summary total.
        Long startedAt = this.bufferStartTime;
        if (startedAt != null) {
            this.rebufferMs += SystemClock.elapsedRealtime() - startedAt.longValue();
            this.bufferStartTime = null;
        }
        int count = this.offsetCount;
        // Integer average guarded against zero: 45000 us over 3 frames gives 15000, and no frames
        // gives 0.
        long averageOffsetUs = count > 0 ? this.offsetSumUs / count : 0L;
        // Duration runs from construction to release and includes any time spent paused or
        // buffering.
        Log.i("SylaVan-Playback", "RIEPILOGO tipo=" + this.playerType + " durata_ms=" + (SystemClock.elapsedRealtime() - this.startTime) + " rebuffer=" + this.rebufferCount + " rebuffer_ms=" + this.rebufferMs + " frame_persi=" + this.droppedFrames + " underrun_audio=" + this.underrunCount + " banda_bps=" + this.bandwidth + " byte=" + this.bytesLoaded + " offset_video_medio_us=" + averageOffsetUs);
    }

    @Override
    public final void onVideoDecoderInitialized(EventTime eventTime, String decoderName, long initMs) {
        Log.i("SylaVan-Playback", "tipo=" + this.playerType + " decoder_video=" + decoderName + " init_ms=" + initMs);
    }
}
