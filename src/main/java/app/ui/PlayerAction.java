/*
 * Function0 bound to a PlayerOptionsController that runs one of three options chosen by kind. Kind
 * 0 cycles the stored video format and reapplies it, kind 1 hides the controller's root view, and
 * any other value disables text tracks on the player. It reads the controller's settings,
 * playerView, rootView and player fields. settings and rootView are used without a null check, so
 * they must be set before invoke.
 */
package app.ui;

import android.view.View;

import androidx.media3.common.C;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import androidx.media3.common.TrackSelectionParameters;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PlayerAction implements Function0<Unit> {
    public final int kind;
    public final PlayerOptionsController owner;

    public PlayerAction(int kind, PlayerOptionsController owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Unit invoke() {
        PlayerOptionsController controller = this.owner;
        switch (this.kind) {
            case 0: {
                // Passa al formato video successivo, a rotazione fra tre
                int format = controller.settings.prefs.getInt("formato_video", 0);
                // For example, a stored 2 becomes (2+1)%3 = 0, and a missing value defaults to 0
                // and becomes 1. apply writes to disk asynchronously, but the new value is visible
                // in the in-memory preferences at once.
                controller.settings.prefs.edit().putInt("formato_video", (format + 1) % 3).apply();
                PlayerView view = controller.playerView;
                // When there is no player view, the new format is still saved; only the resize
                // step is skipped.
                if (view != null) {
                    controller.applyResizeMode(view);
                }
                // showOptions runs even when the player view was null.
                controller.showOptions();
                break;
            }
            case 1: {
                // GONE, so the view also gives up its layout space.
                controller.rootView.setVisibility(View.GONE);
                break;
            }
            default: {
                ExoPlayer player = controller.player;
                // When there is no player, nothing happens. The break inside the if and the one
                // after it end the same way.
                if (player != null) {
                    TrackSelectionParameters current = player.getTrackSelectionParameters();
                    TrackSelectionParameters.Builder builder = current.buildUpon();
                    // Only the text track type is disabled; the other current parameters are copied
                    // from the player.
                    builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true);
                    player.setTrackSelectionParameters(builder.build());
                    break;
                }
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
