package app.ui;

import it.sylavan.app.ImpostazioniActivity;
import it.sylavan.app.RiproduzioneActivity;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * Several callbacks share one invoke. kind picks the behaviour and the type that target and obj
 * are cast to.
 */
public final class ActionLambda implements kotlin.jvm.functions.Function1<Object, Object> {
    public final int kind;
    public final Object target;

    public ActionLambda(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0: {
                TvDatabase database = (TvDatabase) target;
                // obj must be a boxed Integer here; anything else throws ClassCastException.
                int id = (int) obj;
                return database.watchState(id);
            }
            case 1: {
                String query = (String) target;
                // The title is uppercased with Locale.ROOT so the result does not depend on the
                // device language.
                String source = ((Outcome) obj).title.toUpperCase(Locale.ROOT);
                return !kotlin.text.StringsKt.startsWith(source, query, false);
            }
            case 2: {
                ImpostazioniActivity activity = (ImpostazioniActivity) target;
                String message = (String) obj;
                return activity.translateSyncMessage(message);
            }
            case 3: {
                RiproduzioneActivity activity = (RiproduzioneActivity) target;
                int index = (int) obj;
                Fonte stream = (Fonte) kotlin.collections.CollectionsKt.getOrNull((List) activity.getSources(), index);
                // When no stream comes back for index, no field changes and only unit is returned.
                if (stream != null) {
                    String url = stream.getUrl();
                    // Runs before the index and URL fields are overwritten, so it still sees the
                    // previous stream.
                    activity.cancelPendingCallbacks();
                    activity.setSourceIndex(index);
                    activity.setCurrentUrl(url);
                    activity.setHasAutoSwitched(true);
                    UniqueIndexPicker viewState = activity.getSourcePicker();
                    int size = viewState.dimensione;
                    viewState.corrente = kotlin.ranges.RangesKt.coerceIn(index,
                            0, size - 1);
                    viewState.fontiMostrate = false;
                    // The usedIndices record restarts with only the new current index, together
                    // with the wrapped reset above.
                    LinkedHashSet usedIndices = viewState.indiciUsati;
                    usedIndices.clear();
                    usedIndices.add(Integer.valueOf(viewState.corrente));
                    androidx.media3.exoplayer.ExoPlayer mediaPlayer = activity.getPlayer();
                    // Without a player, only the fields change.
                    if (mediaPlayer != null) {
                        mediaPlayer.setMediaItem(androidx.media3.common.MediaItem.fromUri(url));
                        mediaPlayer.prepare();
                        mediaPlayer.setPlayWhenReady(true);
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
            default: {
                kotlin.collections.AbstractCollection collection = (kotlin.collections.AbstractCollection) target;
                // Prints a placeholder instead of recursing when the collection contains itself.
                return obj == collection ? "(this Collection)" : String.valueOf(obj);
            }
        }
    }
}
