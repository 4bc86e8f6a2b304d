/*
 * Reports the outcome and duration of each request through config.logEvent, as request_success
 * with the status code or as request_error with the exception details. It sits inside
 * CommonHeaderInterceptor, so it sees the rewritten URL, and a 401 is logged as a success with
 * code 401 before being turned into TokenExpiredException further out.
 */
package com.lanrera.network.interceptor;

import android.support.annotation.NonNull;
import android.util.Log;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import com.lanrera.network.NetworkConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LoggingInterceptor implements Interceptor {
    private NetworkConfig config;

    public LoggingInterceptor(NetworkConfig config) {
        this.config = config;
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();

        String url = request.url().toString();
        String method = request.method();
        // nanoTime is monotonic, so the measured time is unaffected by wall-clock changes.
        long startTime = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            // The exception is rethrown unchanged after logging, so outer interceptors and callers
            // see the same failure.
            logError(url, method, TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime), e);
            throw e;
        }
        // Duration is truncated to whole milliseconds: 1,999,999 ns logs as 1.
        logSuccess(url, method, TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime), response.code());
        return response;
    }

    private void logSuccess(String url, String method, long time, int code) {
        Map<String, String> params = new HashMap<>();
        params.put("url", url);
        params.put("method", method);
        params.put("time", String.valueOf(time));
        params.put("code", String.valueOf(code));
        config.logEvent("request_success", null, params);
    }

    private void logError(String url, String method, long time, Exception e) {
        Map<String, String> params = new HashMap<>();
        params.put("url", url);
        params.put("method", method);
        params.put("time", String.valueOf(time));
        params.put("exception_type", e.getClass().getName());
        // getMessage may be null; HashMap accepts null values, so the entry is stored as null.
        params.put("exception_message", e.getMessage());
        params.put("exception_stacktrace", Log.getStackTraceString(e));
        config.logEvent("request_error", null, params);
    }
}
