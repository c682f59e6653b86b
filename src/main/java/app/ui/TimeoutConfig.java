/*
 * Holds one shared OkHttpClient, built once when the class loads, with an 8-second connect timeout
 * and a 30-second read timeout.
 */
package app.ui;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public abstract class TimeoutConfig {
    public static final OkHttpClient httpClient;

    static {
        final OkHttpClient.Builder httpConfigBuilder = new OkHttpClient.Builder();
        httpConfigBuilder.connectTimeout(8L, TimeUnit.SECONDS);
        httpConfigBuilder.readTimeout(30L, TimeUnit.SECONDS);
        httpClient = httpConfigBuilder.build();
    }
}
