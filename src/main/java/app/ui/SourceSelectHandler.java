package app.ui;

import android.widget.Toast;

import it.sylavan.app.OraInTvActivity;
import it.sylavan.app.R;

import app.collections.ListLookup;
import app.core.Unit;
import app.functions.IntCallback;
import app.media.MediaItemFactory;
import app.player.MediaPlayer;
import app.tls.ArchiveQueries;
import app.text.StringUtils;

import java.util.LinkedHashSet;
import java.util.List;

/**
 * Handles two callbacks for the activity. Kind 0 receives a source index, and any other kind
 * receives an error.
 */
public final class SourceSelectHandler implements IntCallback {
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
                final StreamSource streamSource = (StreamSource) ListLookup.getOrNull((List) activity.items, intValue);
                if (streamSource == null) {
                    return unit;
                }
                // Playback stops before the index and selection change.
                activity.stopPlayback();
                activity.itemIndex = intValue;
                activity.itemsReady = true;
                final SelectionState progress = activity.progress;
                progress.selectedIndex = com.bumptech.glide.c_2.l(intValue, 0, progress.count - 1);
                // Leaves multi-select, so the selection holds only this one index.
                progress.multiSelect = false;
                final LinkedHashSet selected = progress.selected;
                selected.clear();
                selected.add(progress.selectedIndex);
                final MediaPlayer player = activity.player;
                // Without a player, only the selection state changes, and the toast is still
                // shown.
                if (player != null) {
                    player.setMediaItem(MediaItemFactory.fromUri(streamSource.url));
                    player.prepare();
                    player.setPlayWhenReady(true);
                }
                final String string = activity.getString(R.string.fonte_selezionata, new Object[]{ArchiveQueries.sourceLabels(activity, (List) activity.items).get(intValue)});
                if (!StringUtils.isBlank(string)) {
                    // Duration 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(activity, string, 0).show();
                }
                return unit;
            }
            default: {
                // Only the loading flag is cleared, and the error itself is not shown.
                final Throwable error = (Throwable) o;
                activity.loading = false;
                return unit;
            }
        }
    }
}
