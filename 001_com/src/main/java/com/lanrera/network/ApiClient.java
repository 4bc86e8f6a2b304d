package com.lanrera.network;

import android.content.Context;
import android.support.annotation.NonNull;

import b.b.a_2;
import b.c_2;
import b.u;
import b.x;

import com.lanrera.network.interceptor.CommonHeaderInterceptor;
import com.lanrera.network.interceptor.LoggingInterceptor;
import com.lanrera.network.interceptor.RefreshTokenInterceptor;

import d.a.a.h;
import d.n;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton. init must run before the first getService or getHeadersClient call,
 * because ensureRetrofit reads context and config.
 */
public class ApiClient {
    private static final ApiClient INSTANCE = new ApiClient();

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    private NetworkConfig config;
    private Context context;
    private n bodyRetrofit;
    private n headersRetrofit;
    private x headersClient;

    private Map<String, Object> serviceCache = new HashMap<>();

    private ApiClient() {
    }

    public void init(Context context, @NonNull NetworkConfig config) {
        this.context = context;
        this.config = config;

    }

    /**
     * Builds both clients and their retrofits once, on first use. It is synchronized so concurrent
     * first callers do not build twice.
     */
    private synchronized void ensureRetrofit() {
        if (bodyRetrofit != null) {
            return;
        }

        // Both clients share one instance of each interceptor, so they also share the same config.
        RefreshTokenInterceptor refreshTokenInterceptor = new RefreshTokenInterceptor(config);
        CommonHeaderInterceptor commonHeaderInterceptor = new CommonHeaderInterceptor(context, config);
        LoggingInterceptor loggingInterceptor = new LoggingInterceptor(config);

        // Both clients share one cache of 10 * 1024 * 1024 = 10485760 bytes in the app cache
        // directory.
        c_2 cache = new c_2(context.getCacheDir(), 10 * 1024 * 1024);
        x clientBody = createClientBuilder(cache, config)
                .a(refreshTokenInterceptor)
                .a(commonHeaderInterceptor)
                .a(createLoggingInterceptor(config, a_2.a_3.BODY))//after CommonHeaderInterceptor
                .a(loggingInterceptor)
                .a();

        headersClient = createClientBuilder(cache, config)
                .a(refreshTokenInterceptor)
                .a(commonHeaderInterceptor)
                .a(createLoggingInterceptor(config, a_2.a_3.HEADERS))
                .a(loggingInterceptor)
                .a();

        bodyRetrofit = createRetrofit(clientBody, config);
        headersRetrofit = createRetrofit(headersClient, config);
    }

    private a_2 createLoggingInterceptor(NetworkConfig config, a_2.a_3 level) {
        OkHttpLogger logger = new OkHttpLogger(config);
        return new a_2(logger).a(level);
    }

    public x getHeadersClient() {
        ensureRetrofit();
        return headersClient;
    }

    private x.a_2 createClientBuilder(c_2 cache, NetworkConfig config) {
        x.a_2 builder = new x.a_2()
                .a(cache)
                .a(new CookieStore())
                .a(10, TimeUnit.SECONDS)
                .b(10, TimeUnit.SECONDS)
                .c(10, TimeUnit.SECONDS);
        // Extra interceptors from config are registered ahead of the refresh, header and logging
        // interceptors that the callers add.
        for (u interceptor : config.getExtraHeaders()) {
            builder.a(interceptor);
        }
        return builder;
    }

    private n createRetrofit(x client, NetworkConfig config) {
        return new n.a_2()
                .a(config.getBaseUrl())
                .a(d.b.a.a_2.a())
                .a(h.a())
                .a(HttpResultCallAdapterFactory.create())
                .a(client)
                .a();
    }

    public <T> T getService(Class<T> serviceClass) {
        return getService(serviceClass, false);
    }

    public <T> T getService(Class<T> serviceClass, boolean headers) {
        ApiService apiService = serviceClass.getAnnotation(ApiService.class);
        if (apiService == null) {
            throw new IllegalArgumentException(serviceClass.getName() + " is not ApiService");
        }
        // The key appends the flag, e.g. "com.foo.BookApi" + true gives "com.foo.BookApitrue", so
        // both variants are cached separately.
        String key = serviceClass.getName() + headers;
        Object service = serviceCache.get(key);
        if (service == null) {
            ensureRetrofit();
            n retrofit = headers ? headersRetrofit : bodyRetrofit;
            service = retrofit.a(serviceClass);
            serviceCache.put(key, service);
        }
        return (T)service;
    }
}
