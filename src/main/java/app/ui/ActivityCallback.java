package app.ui;

import it.sylavan.app.OraInTvActivity;

public final class ActivityCallback implements kotlin.jvm.functions.Function0<Object> {
    public final int value;
    public final OraInTvActivity activity;
    public final int mode;

    /**
     * Argument order picks the mode: (int, activity) gives 1 and (activity, int) gives 0.
     */
    public ActivityCallback(int value, OraInTvActivity activity) {
        mode = 1;
        this.value = value;
        this.activity = activity;
    }

    public ActivityCallback(OraInTvActivity activity, int value) {
        mode = 0;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        int mode = this.mode;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        OraInTvActivity activity = this.activity;
        int channel = this.value;
        switch (mode) {
            case 0:
                // Mode 0 clears currentProgram even when channel is 0.
                activity.setProgrammaCorrente(null);
                // A channel of 0 starts no playback.
                if (channel != 0) {
                    activity.riproduci(channel);
                }
                return unit;
            default:
                if (channel != 0) {
                    activity.riproduci(channel);
                }
                return unit;
        }
    }
}
