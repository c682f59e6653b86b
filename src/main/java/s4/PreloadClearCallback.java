package s4;

import android.os.Handler;
import android.os.Message;

/** Handler callback of {@link PreloadTarget}: message 1 clears the preload target it carries. */
final class PreloadClearCallback implements Handler.Callback {
    @Override
    public boolean handleMessage(Message message) {
        if (message.what == 1) {
            ((PreloadTarget) message.obj).clear();
            return true;
        }
        return false;
    }
}
