/*
 * A single callback whose behaviour depends on kind. Kind 0 switches an OraInTvActivity to the
 * stream source at a given index; any other kind handles a failure. A switch updates the
 * activity's index and picker state, points the player at the new source URL and starts playback,
 * then shows a short toast with that source's label from ArchiveQueries.labelsFor.
 */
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

public final class SourceSelectHandler implements Function1<Object, Object> {
    public final int kind;
    public final OraInTvActivity activity;

    public SourceSelectHandler(final OraInTvActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(final Object arg) {
        final int kind = this.kind;
        final Unit unit = Unit.INSTANCE;
        final OraInTvActivity activity = this.activity;
        switch(kind) {
            case 0: {
                // The argument must be an Integer index. An index outside getSorgenti() makes
                // getOrNull return null, and the call then changes nothing.
                final int index = (Integer) arg;
                final Fonte streamSource = (Fonte) kotlin.collections.CollectionsKt.getOrNull((List) activity.getSorgenti(), index);
                if (streamSource == null) {
                    return unit;
                }
                activity.annullaAttese();
                activity.setIndiceSorgente(index);
                activity.setSorgenteCambiata(true);
                final UniqueIndexPicker picker = activity.getSceltaFonti();
                // The picker is reset around the chosen source: corrente is clamped into
                // 0..dimensione-1, so with dimensione 3 an index of 5 becomes 2. fontiMostrate is
                // cleared, and indiciUsati afterwards holds only corrente.
                picker.corrente = kotlin.ranges.RangesKt.coerceIn(index, 0, picker.dimensione - 1);
                picker.fontiMostrate = false;
                final LinkedHashSet usedIndices = picker.indiciUsati;
                usedIndices.clear();
                usedIndices.add(picker.corrente);
                final ExoPlayer player = activity.getPlayer();
                // Without a player only the state above changes. Otherwise the new item replaces
                // the current one and plays as soon as it is prepared.
                if (player != null) {
                    player.setMediaItem(MediaItem.fromUri(streamSource.getUrl()));
                    player.prepare();
                    player.setPlayWhenReady(true);
                }
                final String message = activity.getString(R.string.fonte_selezionata, new Object[]{ArchiveQueries.labelsFor(activity, activity.getSorgenti()).get(index)});
                if (!kotlin.text.StringsKt.isBlank(message)) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
                return unit;
            }
            default: {
                // Any kind other than 0 treats the argument as a Throwable and only calls
                // setSessioneCaricata(false).
                final Throwable error = (Throwable) arg;
                activity.setSessioneCaricata(false);
                return unit;
            }
        }
    }
}
