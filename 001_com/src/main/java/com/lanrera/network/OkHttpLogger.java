/*
 * Logger for OkHttp's HttpLoggingInterceptor that prints each line through OkHttp's default logger
 * and also copies it to the config's LogSink.
 */
package com.lanrera.network;

import android.support.annotation.NonNull;

import com.lanrera.android.log.LogSink;

public class OkHttpLogger implements okhttp3.logging.HttpLoggingInterceptor.Logger {
    private NetworkConfig config;

    /**
     * Package-private, so only ApiClient and other classes of this package create it.
     */
    OkHttpLogger(NetworkConfig config) {
        this.config = config;
    }

    @Override
    public void log(@NonNull String message) {
        // Always writes through the default logger; the sink copy, at level 3 under tag "OkHttp",
        // happens only when getLogger returns non-null.
        okhttp3.logging.HttpLoggingInterceptor.Logger.DEFAULT.log(message);
        LogSink logger = config.getLogger();
        if(logger != null) {
            logger.println(3, "OkHttp", message, null);
        }
    }
}
