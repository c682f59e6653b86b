/*
 * Builds the player options menu in a RecyclerView and applies the choices to the player. The rows
 * are video format (from the "formato_video" preference), source (only with more than one source),
 * subtitles, audio (only with more than one audio group) and close. Track rows are read from the
 * current ExoPlayer tracks, and selectTrack applies a choice as a track selection override.
 * Callers set player, sources and selectedIndex. showOptions rebuilds options and installs a new
 * ListAdapter that reads it. With no player, getTracks returns an empty list and getTrackLabel
 * returns null.
 */
package app.ui;

import android.content.Context;
import android.view.View;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.sylavan.app.R;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class PlayerOptionsController {

    public kotlin.jvm.functions.Function1<Object, Object> changeListener;
    public final View rootView;
    public final RecyclerView recyclerView;
    /**
     * Source display names; their count decides whether the source row appears.
     */
    public List<String> sources;
    /**
     * Replaced with a fresh list on each showOptions call; starts empty.
     */
    public Object options;
    public final SettingsStore settings;
    public ExoPlayer player;
    /**
     * May be out of range; showOptions clamps it into the sources list.
     */
    public int selectedIndex;
    public PlayerView playerView;

    public PlayerOptionsController(View view, RecyclerView recyclerView, SettingsStore preferenze) {
        this.rootView = view;
        this.recyclerView = recyclerView;
        this.settings = preferenze;
        this.options = java.util.Collections.emptyList();
        this.sources = java.util.Collections.emptyList();
        Context context = view.getContext();
        // The layout manager is set once here; later showOptions calls only swap the adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }

    public final void applyResizeMode(PlayerView playerView) {
        int formato = this.settings.prefs.getInt("formato_video", 0);
        // Maps the preference to PlayerView resize modes: 1 gives 4 (zoom), 2 gives 3 (fill), and
        // anything else gives 0 (fit).
        int resizeMode = formato != 1 ? formato != 2 ? 0 : 3 : 4;

        playerView.setResizeMode(resizeMode);
    }

    /**
     * Returns the name of the first selected track in the first group of the given type that has
     * one: its label, else its upper-cased language code, else the generic active-track string.
     * Returns null when there is no player or nothing of that type is selected.
     */
    public final String getTrackLabel(int tipo) {
        ExoPlayer exoPlayer = this.player;
        if (exoPlayer != null) {
            ImmutableList<Tracks.Group> listaGruppi = exoPlayer.getCurrentTracks().getGroups();
            int size = listaGruppi.size();
            for (int i = 0; i < size; i++) {
                Tracks.Group gruppo = listaGruppi.get(i);
                if (gruppo.getMediaTrackGroup().type == tipo) {
                    for (int t = 0; t < gruppo.length; t++) {
                        if (gruppo.isTrackSelected(t)) {
                            // The name always comes from the group's first format, whichever track
                            // index t is the selected one.
                            Format formato = gruppo.getMediaTrackGroup().getFormat(0);
                            String etichetta = formato.label;
                            if (etichetta != null) {
                                return etichetta;
                            }
                            String lingua = null;
                            String codiceLingua = formato.language;
                            if (codiceLingua != null) {
                                lingua = codiceLingua.toUpperCase(Locale.ROOT);
                            }
                            if (lingua != null) {
                                return lingua;
                            }
                            String string = this.rootView.getContext().getString(R.string.traccia_attiva);
                            return string;
                        }
                    }
                }
            }
        }
        return null;
    }

    public final boolean isShown() {
        return this.rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Uses the same preference values as applyResizeMode: 1 is crop, 2 is fill, and anything else
     * is fit.
     */
    public final String getFormatLabel() {
        int formato = this.settings.prefs.getInt("formato_video", 0);
        View view = this.rootView;

        String string;
        if (formato != 1) {
            if (formato != 2) {
                string = view.getContext().getString(R.string.opz_formato_adatta);
            } else {
                string = view.getContext().getString(R.string.opz_formato_riempi);
            }
        } else {
            string = view.getContext().getString(R.string.opz_formato_taglia);
        }
        return string;
    }

    /**
     * indice is a position in the full list of track groups, as returned by getTracks, not a
     * position among groups of this type. An out-of-range index changes nothing.
     */
    public final void selectTrack(int tipo, int indice) {
        ExoPlayer exoPlayer = this.player;
        if (exoPlayer != null) {
            ImmutableList<Tracks.Group> listaGruppi = exoPlayer.getCurrentTracks().getGroups();
            Tracks.Group trackGroupInfo = kotlin.collections.CollectionsKt.getOrNull(listaGruppi, indice);
            if (trackGroupInfo == null) {
                return;
            }
            TrackSelectionParameters parametri = exoPlayer.getTrackSelectionParameters();
            TrackSelectionParameters.Builder builder = parametri.buildUpon();
            // Re-enables the track type, in case it was disabled, then forces track 0 of the
            // chosen group.
            builder.setTrackTypeDisabled(tipo, false);
            builder.addOverride(new TrackSelectionOverride(trackGroupInfo.getMediaTrackGroup(), ImmutableList.of(0)));
            exoPlayer.setTrackSelectionParameters(builder.build());
        }
    }

    /**
     * Returns one pair per group of the requested type that has at least one FORMAT_HANDLED track.
     * Each pair holds a display name and the group's index in the full group list. Example: groups
     * [video, audio "en", audio with no language] asked for audio give [("EN", 1), (numbered
     * string with 2, 2)].
     */
    public final List<kotlin.Pair<String, Integer>> getTracks(int tipo) {
        ExoPlayer exoPlayer = this.player;
        if (exoPlayer == null) {
            return java.util.Collections.emptyList();
        }
        ArrayList list = new ArrayList();
        ImmutableList<Tracks.Group> gruppi = exoPlayer.getCurrentTracks().getGroups();
        int size = gruppi.size();
        int i = 0;
        for (int posizione = 0; posizione < size; posizione++) {
            Object elemento = gruppi.get(posizione);
            int successivo = i + 1;
            // i counts groups from 0 and rises by one per group, so it can only be negative after
            // int overflow.
            if (i >= 0) {
                Tracks.Group gruppo = (Tracks.Group) elemento;
                if (gruppo.getMediaTrackGroup().type == tipo) {
                    for (int traccia = 0; traccia < gruppo.length; traccia++) {
                        if (gruppo.getTrackSupport(traccia) != C.FORMAT_HANDLED) {
                            continue;
                        }
                        Format format = gruppo.getMediaTrackGroup().getFormat(0);
                        String str = format.label;
                        if (str == null) {
                            String lingua = format.language;
                            if (lingua != null) {
                                str = lingua.toUpperCase(Locale.ROOT);
                            }
                            if (str == null) {
                                // The fallback number is the entry's 1-based position in the
                                // result, not its group index.
                                str = this.rootView.getContext().getString(R.string.traccia_numero, Integer.valueOf(list.size() + 1));
                            }
                        }
                        list.add(new kotlin.Pair(str, Integer.valueOf(i)));
                        // Stops after the first handled track, so a group yields at most one
                        // entry.
                        break;
                    }
                }
                i = successivo;
            } else {
                kotlin.collections.CollectionsKt.throwIndexOverflow();
                throw null;
            }
        }
        return list;
    }

    /**
     * Rebuilds all menu rows from the current settings, sources and tracks, installs them with a
     * new adapter, and moves focus back to the row that had it.
     */
    public final void showOptions() {
        String sottotitoloScelto;
        Context context = this.rootView.getContext();
        ArrayList listaOpzioni = new ArrayList();
        String titoloFormato = context.getString(R.string.opz_formato);
        listaOpzioni.add(new MenuEntry2(titoloFormato, getFormatLabel(), new PlayerAction(0, this)));
        if (this.sources.size() > 1) {
            // Example: selectedIndex 5 with 3 sources clamps to 2, so the row reads the third name
            // followed by "(3 di 3)".
            int indice = kotlin.ranges.RangesKt.coerceIn(this.selectedIndex, 0, this.sources.size() - 1);
            String titoloFonte = context.getString(R.string.opz_fonte);
            String str = this.sources.get(indice) + " (" + (indice + 1) + " di " + this.sources.size() + ")";
            listaOpzioni.add(new MenuEntry2(titoloFonte, str, new FormatChangeAction(indice, this)));
        }
        List tracceSottotitoli = getTracks(C.TRACK_TYPE_TEXT);
        String tracciaSottotitoli = getTrackLabel(C.TRACK_TYPE_TEXT);

        // The subtitle row is always shown; with no usable tracks it reads "niente" and gets a
        // do-nothing action.
        if (tracceSottotitoli.isEmpty()) {
            String titoloSottotitoli = context.getString(R.string.opz_sottotitoli);
            String niente = context.getString(R.string.opz_niente);
            listaOpzioni.add(new MenuEntry2(titoloSottotitoli, niente, () -> kotlin.Unit.INSTANCE));
        } else {
            String titoloSottotitoli = context.getString(R.string.opz_sottotitoli);
            if (tracciaSottotitoli == null) {
                sottotitoloScelto = context.getString(R.string.opz_niente);
            } else {
                sottotitoloScelto = tracciaSottotitoli;
            }
            listaOpzioni.add(new MenuEntry2(titoloSottotitoli, sottotitoloScelto, new ChannelSwitchAction(tracceSottotitoli, this, tracciaSottotitoli, 0)));
        }
        List tracceAudio = getTracks(C.TRACK_TYPE_AUDIO);
        // A single audio group gives no audio row; a missing selection shows an empty subtitle.
        if (tracceAudio.size() > 1) {
            String tracciaAudio = getTrackLabel(C.TRACK_TYPE_AUDIO);

            String titoloAudio = context.getString(R.string.opz_audio);
            listaOpzioni.add(new MenuEntry2(titoloAudio, tracciaAudio == null ? "" : tracciaAudio, new ChannelSwitchAction(tracceAudio, this, tracciaAudio, 1)));
        }

        String titoloChiudi = context.getString(R.string.opz_chiudi);

        // The close row always comes last.
        listaOpzioni.add(new MenuEntry2(titoloChiudi, "", new PlayerAction(1, this)));
        RecyclerView lista = this.recyclerView;
        // The focused row's adapter position is captured before the adapter is replaced, because
        // replacing it discards the current row views.
        View focused = lista.getFocusedChild();
        int posizione = -1;
        if (focused != null) {
            RecyclerView.ViewHolder holder = lista.getChildViewHolder(focused);
            if (holder != null) {
                RecyclerView proprietario = lista;
                if (proprietario != null) {
                    posizione = holder.getAbsoluteAdapterPosition();
                }
            }
        }

        this.options = listaOpzioni;
        lista.setAdapter(new ListAdapter(1, this));
        if (posizione >= 0) {
            final int riga = posizione;
            // Posted so the lookup runs after the new adapter's rows are laid out; if that
            // position has no row, nothing gets focus.
            lista.post(() -> { RecyclerView.ViewHolder h = lista.findViewHolderForAdapterPosition(riga); if (h != null) h.itemView.requestFocus(); });
        }
    }
}
