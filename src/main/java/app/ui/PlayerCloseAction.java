package app.ui;

import it.sylavan.app.RiproduzioneActivity;

/**
 * kind picks the action. 4, 5 and 9 call checkConfigAndPlay, 7 clears the catch-up programme and
 * goes back to live, and every other value finishes the activity. Each returns unit.
 */
public final class PlayerCloseAction implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final int kind;
    public final RiproduzioneActivity activity;

    public PlayerCloseAction(RiproduzioneActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final kotlin.Unit invoke() {
        int kind = this.kind;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        RiproduzioneActivity activity = this.activity;
        switch (kind) {
            case 0:
                activity.finish();
                return unit;
            case 1:
                activity.finish();
                return unit;
            case 2:
                activity.finish();
                return unit;
            case 3:
                activity.finish();
                return unit;
            case 4:
                activity.checkConfigAndPlay();
                return unit;
            case 5:
                activity.checkConfigAndPlay();
                return unit;
            case 6:
                activity.finish();
                return unit;
            case 7:
                // Cleared before startPlayback so playback restarts on the live channel.
                activity.setCurrentProgram(null);
                activity.startPlayback();
                return unit;
            case 8:
                activity.finish();
                return unit;
            case 9:
                activity.checkConfigAndPlay();
                return unit;
            default:
                activity.finish();
                return unit;
        }
    }
}
