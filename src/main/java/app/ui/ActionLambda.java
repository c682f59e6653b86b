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
        int i = kind;
        Object o = target;
        switch (i) {
            case 0: {
                TvDatabase database = (TvDatabase) o;
                // obj must be a boxed Integer here; anything else throws ClassCastException.
                int id = (int) obj;
                return database.watchState(id);
            }
            case 1: {
                String query = (String) o;
                // The title is uppercased with Locale.ROOT so the result does not depend on the
                // device language.
                String source = ((Outcome) obj).title.toUpperCase(Locale.ROOT);
                return !kotlin.text.StringsKt.startsWith(source, query, false);
            }
            case 2: {
                ImpostazioniActivity activity = (ImpostazioniActivity) o;
                String message = (String) obj;
                int ZERO = ImpostazioniActivity.initialPosition;
                return activity.translateSyncMessage(message);
            }
            case 3: {
                RiproduzioneActivity activity = (RiproduzioneActivity) o;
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
                    int index1 = viewState.dimensione;
                    viewState.corrente = kotlin.ranges.RangesKt.coerceIn(index,
                            0, index1 - 1);
                    viewState.fontiMostrate = false;
                    // The usedIndices record restarts with only the new current index, together
                    // with the wrapped reset above.
                    LinkedHashSet linkedHashSet = viewState.indiciUsati;
                    linkedHashSet.clear();
                    linkedHashSet.add(Integer.valueOf(viewState.corrente));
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
                kotlin.collections.AbstractCollection c2 = (kotlin.collections.AbstractCollection) o;
                // Prints a placeholder instead of recursing when the collection contains itself.
                return obj == c2 ? "(this Collection)" : String.valueOf(obj);
            }
        }
    }
}
