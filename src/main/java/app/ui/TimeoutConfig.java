package app.ui;

import e7.q_2;
import e7.r_2;

public abstract class TimeoutConfig {
    /**
     * Built once in the static initializer and shared by every caller.
     */
    public static final r_2 timeouts;

    static {
        final q_2 httpConfigBuilder = new q_2();
        httpConfigBuilder.a(8L);
        httpConfigBuilder.b(30L);
        final r_2 httpConfig = new r_2(httpConfigBuilder);
        timeouts = httpConfig;
    }
}
