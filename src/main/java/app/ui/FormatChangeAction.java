/*
 * Deferred action that applies one player-option choice to a PlayerOptionsController when invoked,
 * with mode deciding what the stored value means. Modes 0 and 1 select a text or audio track by
 * index. Mode 2 advances to the next source and reopens the options. Mode 3 saves a video format
 * preference and reapplies the resize mode. Any other mode sets value as the source index directly
 * and notifies the listener.
 */
package app.ui;

import android.content.SharedPreferences;

import androidx.media3.common.C;
import androidx.media3.ui.PlayerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.util.List;

public final class FormatChangeAction implements Function0<Unit> {
    public final int mode; public final int value;
    public final PlayerOptionsController owner;

    /**
     * The two-argument form always uses mode 2, so value is the current source index from which
     * the next one is taken.
     */
    public FormatChangeAction(int value, PlayerOptionsController owner) {
        this.mode = 2;
        this.value = value;
        this.owner = owner;
    }

    public FormatChangeAction(PlayerOptionsController playerController, int value, int mode) {
        this.mode = mode;
        this.owner = playerController;
        this.value = value;
    }

    @Override
    public final Unit invoke() {
        switch (this.mode) {
            case 0: {
                PlayerOptionsController controller = this.owner;
                controller.selectTrack(C.TRACK_TYPE_TEXT, this.value);
                return Unit.INSTANCE;
            }

            case 1: {
                PlayerOptionsController controller = this.owner;
                controller.selectTrack(C.TRACK_TYPE_AUDIO, this.value);
                return Unit.INSTANCE;
            }

            case 2: {
                PlayerOptionsController controller = this.owner;
                // Moves to the next source, wrapping around at the end of the list.
                int selectedIndex = (this.value + 1) % ((List) controller.sources).size();
                controller.selectedIndex = selectedIndex;
                Function1 intCallback = controller.changeListener;
                if (intCallback != null) {
                    intCallback.invoke(selectedIndex);
                }
                // Runs after the listener has been told; the default branch updates the index and
                // listener but does not reopen the options.
                controller.showOptions();
                return Unit.INSTANCE;
            }

            case 3: {
                PlayerOptionsController controller = this.owner;
                SharedPreferences.Editor edit = controller.settings.prefs.edit();
                edit.putInt("formato_video", this.value);
                edit.apply();
                PlayerView playerView = controller.playerView;
                // Without an attached view the preference is still saved, and only the resize is
                // skipped.
                if (playerView != null) {
                    controller.applyResizeMode(playerView);
                    return Unit.INSTANCE;
                }
                return Unit.INSTANCE;
            }

            default: {
                PlayerOptionsController controller = this.owner;
                controller.selectedIndex = this.value;
                Function1 intCallback = controller.changeListener;
                if (intCallback != null) {
                    intCallback.invoke(this.value);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
