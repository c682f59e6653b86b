package app.ui;

import android.widget.Toast;

import it.sylavan.app.OraInTvActivity;
import it.sylavan.app.R;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;

import app.tls.ArchiveQueries;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.LinkedHashSet;
import java.util.List;

/**
 * Handles two callbacks for the activity. Kind 0 receives a source index, and any other kind
 * receives an error.
 */
public final class SourceSelectHandler implements Function1<Object, Object> {
    public final int kind;
    public final OraInTvActivity activity;

    public SourceSelectHandler(final OraInTvActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(final Object o) {
        final int kind = this.kind;
        final Unit unit = Unit.INSTANCE;
        final OraInTvActivity activity = this.activity;
        switch(kind) {
            case 0: {
                final int intValue = (Integer) o;
                // An index outside activity.items is ignored without changing any state.
                final Fonte streamSource = (Fonte) kotlin.collections.CollectionsKt.getOrNull((List) activity.getSorgenti(), intValue);
                if (streamSource == null) {
                    return unit;
                }
                // Playback stops before the index and selection change.
                activity.annullaAttese();
                activity.setIndiceSorgente(intValue);
                activity.setSorgenteCambiata(true);
                final UniqueIndexPicker progress = activity.getSceltaFonti();
                progress.corrente = kotlin.ranges.RangesKt.coerceIn(intValue, 0, progress.dimensione - 1);
                // Leaves multi-select, so the selection holds only this one index.
                progress.fontiMostrate = false;
                final LinkedHashSet selected = progress.indiciUsati;
                selected.clear();
                selected.add(progress.corrente);
                final ExoPlayer player = activity.getPlayer();
                // Without a player, only the selection state changes, and the toast is still
                // shown.
                if (player != null) {
                    player.setMediaItem(MediaItem.fromUri(streamSource.getUrl()));
                    player.prepare();
                    player.setPlayWhenReady(true);
                }
                final String string = activity.getString(R.string.fonte_selezionata, new Object[]{ArchiveQueries.labelsFor(activity, activity.getSorgenti()).get(intValue)});
                if (!kotlin.text.StringsKt.isBlank(string)) {
                    // Duration 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(activity, string, 0).show();
                }
                return unit;
            }
            default: {
                // Only the loading flag is cleared, and the error itself is not shown.
                final Throwable error = (Throwable) o;
                activity.setSessioneCaricata(false);
                return unit;
            }
        }
    }
}
