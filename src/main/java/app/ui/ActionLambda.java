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
public final class ActionLambda implements g6.l_2 {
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
                ArchiveDatabase database = (ArchiveDatabase) o;
                // obj must be a boxed Integer here; anything else throws ClassCastException.
                int id = (int) obj;
                String key = ArchiveDatabase.cacheKey(id, "s");
                return (SourceHolder) database.historyCache.get(key);
            }
            case 1: {
                String query = (String) o;
                // The title is uppercased with Locale.ROOT so the result does not depend on the
                // device language.
                String source = ((SearchResult) obj).title.toUpperCase(Locale.ROOT);
                return !n6.r_2.L(source, query, false);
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
                StreamSource stream = (StreamSource) u5.i.E0((List) activity.streams, index);
                // When no stream comes back for index, no field changes and only unit is returned.
                if (stream != null) {
                    String url = stream.url;
                    // Runs before the index and URL fields are overwritten, so it still sees the
                    // previous stream.
                    activity.prepareStreamChange();
                    activity.streamIndex = index;
                    activity.streamUrl = url;
                    activity.manualStream = true;
                    ViewState viewState = activity.viewState;
                    int index1 = viewState.size;
                    viewState.current = com.bumptech.glide.c_2.l(index,
                            0, index1 - 1);
                    viewState.wrapped = false;
                    // The usedIndices record restarts with only the new current index, together
                    // with the wrapped reset above.
                    LinkedHashSet linkedHashSet = viewState.usedIndices;
                    linkedHashSet.clear();
                    linkedHashSet.add(Integer.valueOf(viewState.current));
                    g1.f0_2 mediaPlayer = activity.player;
                    // Without a player, only the fields change.
                    if (mediaPlayer != null) {
                        mediaPlayer.M(y0.x_2.a(url));
                        mediaPlayer.E();
                        mediaPlayer.P(true);
                    }
                }
                return t5.u_2.a;
            }
            default: {
                u5.c_2 c2 = (u5.c_2) o;
                // Prints a placeholder instead of recursing when the collection contains itself.
                return obj == c2 ? "(this Collection)" : String.valueOf(obj);
            }
        }
    }
}
