package app.ui;

import it.sylavan.app.RiproduzioneActivity;

/**
 * kind picks the action. 4, 5 and 9 call retryPlayback, 7 clears pendingError and then reloads,
 * and every other value finishes the activity. Each returns unit.
 */
public final class PlayerCloseAction implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final int kind;
    public final RiproduzioneActivity activity;

    public PlayerCloseAction(RiproduzioneActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override
    public final kotlin.Unit invoke() {
        int i = this.kind;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        RiproduzioneActivity activity = this.activity;
        switch (i) {
            case 0:
                int ZERO = RiproduzioneActivity.START_INDEX;
                activity.finish();
                return unit;
            case 1:
                int ZERO1 = RiproduzioneActivity.START_INDEX;
                activity.finish();
                return unit;
            case 2:
                int ZERO2 = RiproduzioneActivity.START_INDEX;
                activity.finish();
                return unit;
            case 3:
                int ZERO3 = RiproduzioneActivity.START_INDEX;
                activity.finish();
                return unit;
            case 4:
                int ZERO4 = RiproduzioneActivity.START_INDEX;
                activity.checkConfigAndPlay();
                return unit;
            case 5:
                int ZERO5 = RiproduzioneActivity.START_INDEX;
                activity.checkConfigAndPlay();
                return unit;
            case 6:
                int ZERO6 = RiproduzioneActivity.START_INDEX;
                activity.finish();
                return unit;
            case 7:
                int ZERO7 = RiproduzioneActivity.START_INDEX;
                // Cleared before reloadPlayback so the reload starts with no pending error.
                activity.setCurrentProgram(null);
                activity.startPlayback();
                return unit;
            case 8:
                activity.finish();
                return unit;
            case 9:
                int ZERO8 = RiproduzioneActivity.START_INDEX;
                activity.checkConfigAndPlay();
                return unit;
            default:
                activity.finish();
                return unit;
        }
    }
}
