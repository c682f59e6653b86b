package app.ui;

import android.content.SharedPreferences;

import androidx.media3.ui.PlayerView;

import app.core.NoValue;
import app.functions.Callback;
import app.functions.IntCallback;

import java.util.List;

/**
 * One callback for several player menu actions. Mode picks the action, and value is a track index,
 * a source index or a format code, depending on the mode.
 */
public final class FormatChangeAction implements Callback {
    public final int mode; public final int value;
    public final PlayerController owner;

    /**
     * This constructor always uses mode 2, which moves to the next source.
     */
    public FormatChangeAction(int value, PlayerController owner) {
        this.mode = 2;
        this.value = value;
        this.owner = owner;
    }

    public FormatChangeAction(PlayerController playerController, int value, int mode) {
        this.mode = mode;
        this.owner = playerController;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                PlayerController controller = this.owner;
                controller.selectTrack(3, this.value);
                return NoValue.INSTANCE;
            }

            case 1: {
                PlayerController controller = this.owner;
                controller.selectTrack(1, this.value);
                return NoValue.INSTANCE;
            }

            case 2: {
                PlayerController controller = this.owner;
                // Moves to the next source, wrapping around at the end of the list.
                int selectedIndex = (this.value + 1) % ((List) controller.sources).size();
                controller.selectedIndex = selectedIndex;
                IntCallback intCallback = controller.changeListener;
                if (intCallback != null) {
                    intCallback.invoke(selectedIndex);
                }
                // Only this mode reopens the options after the index changes.
                controller.showOptions();
                return NoValue.INSTANCE;
            }

            case 3: {
                PlayerController controller = this.owner;
                // The format is saved before it is applied, so the choice is kept even when no
                // player view exists yet. apply() writes asynchronously.
                SharedPreferences.Editor edit = controller.settings.preferences.edit();
                edit.putInt("formato_video", this.value);
                edit.apply();
                PlayerView playerView = controller.playerView;
                if (playerView != null) {
                    controller.applyResizeMode(playerView);
                    return NoValue.INSTANCE;
                }
                return NoValue.INSTANCE;
            }

            default: {
                PlayerController controller = this.owner;
                // Here the value is used as given, with no wrap-around and no options refresh.
                controller.selectedIndex = this.value;
                IntCallback intCallback = controller.changeListener;
                if (intCallback != null) {
                    intCallback.invoke(this.value);
                }
                return NoValue.INSTANCE;
            }
        }
    }
}
