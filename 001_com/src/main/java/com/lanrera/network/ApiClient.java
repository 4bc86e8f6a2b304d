/*
 * Process-wide entry point that turns Retrofit service interfaces into working clients over two
 * OkHttp clients built lazily from one NetworkConfig. init must run first, because ensureRetrofit
 * reads the stored context and config on the first getService or getHeadersClient call. Each
 * client runs the config's extra interceptors, then RefreshTokenInterceptor around
 * CommonHeaderInterceptor, so a 401 turned into TokenExpiredException can trigger a refresh and a
 * retry. The two clients differ only in how much the HttpLoggingInterceptor prints, BODY or
 * HEADERS, and share one disk cache and the same interceptor instances. Created services are
 * cached per interface and client choice.
 */
package com.lanrera.network;

import android.content.Context;
import android.support.annotation.NonNull;

import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import com.lanrera.network.interceptor.CommonHeaderInterceptor;
import com.lanrera.network.interceptor.LoggingInterceptor;
import com.lanrera.network.interceptor.RefreshTokenInterceptor;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.Retrofit;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ApiClient {
    private static final ApiClient INSTANCE = new ApiClient();

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    /**
     * Set by init; a later init call replaces these fields, but clients that ensureRetrofit has
     * already built keep the earlier config.
     */
    private NetworkConfig config;
    private Context context;
    private Retrofit bodyRetrofit;
    private Retrofit headersRetrofit;
    private OkHttpClient headersClient;

    /**
     * Keys are the interface name joined to the headers flag; access is guarded by locking on this
     * map itself.
     */
    private Map<String, Object> serviceCache = new HashMap<>();

    private ApiClient() {
    }

    public void init(Context context, @NonNull NetworkConfig config) {
        this.context = context;
        this.config = config;

    }

    /**
     * Builds both clients and both Retrofit instances at most once; the null check on bodyRetrofit
     * runs under the ApiClient lock, so concurrent first calls cannot build twice.
     */
    private synchronized void ensureRetrofit() {
        if (bodyRetrofit != null) {
            return;
        }

        RefreshTokenInterceptor refreshTokenInterceptor = new RefreshTokenInterceptor(config);
        CommonHeaderInterceptor commonHeaderInterceptor = new CommonHeaderInterceptor(context, config);
        LoggingInterceptor loggingInterceptor = new LoggingInterceptor(config);

        // 10 * 1024 * 1024 = 10,485,760 bytes of response cache in the app cache directory, shared
        // by both clients.
        Cache cache = new Cache(context.getCacheDir(), 10 * 1024 * 1024);
        OkHttpClient clientBody = createClientBuilder(cache, config)
                .addInterceptor(refreshTokenInterceptor)
                .addInterceptor(commonHeaderInterceptor)
                .addInterceptor(createLoggingInterceptor(config, HttpLoggingInterceptor.Level.BODY))//after CommonHeaderInterceptor
                .addInterceptor(loggingInterceptor)
                .build();

        // Built from a fresh builder, so this client gets its own CookieStore and does not see
        // cookies set through the body client.
        headersClient = createClientBuilder(cache, config)
                .addInterceptor(refreshTokenInterceptor)
                .addInterceptor(commonHeaderInterceptor)
                .addInterceptor(createLoggingInterceptor(config, HttpLoggingInterceptor.Level.HEADERS))
                .addInterceptor(loggingInterceptor)
                .build();

        bodyRetrofit = createRetrofit(clientBody, config);
        headersRetrofit = createRetrofit(headersClient, config);
    }

    private HttpLoggingInterceptor createLoggingInterceptor(NetworkConfig config, HttpLoggingInterceptor.Level level) {
        OkHttpLogger logger = new OkHttpLogger(config);
        return new HttpLoggingInterceptor(logger).setLevel(level);
    }

    public OkHttpClient getHeadersClient() {
        ensureRetrofit();
        return headersClient;
    }

    /**
     * OkHttp runs application interceptors in the order added, so the config's extra interceptors
     * always run before those added by ensureRetrofit; all three timeouts are 10 seconds.
     */
    private OkHttpClient.Builder createClientBuilder(Cache cache, NetworkConfig config) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cache(cache)
                .cookieJar(new CookieStore())
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS);
        for (Interceptor interceptor : config.getExtraHeaders()) {
            builder.addInterceptor(interceptor);
        }
        return builder;
    }

    /**
     * Retrofit asks call adapter factories in order, so RxJava types go to the RxJava2 factory and
     * methods returning HttpResultBean fall through to HttpResultCallAdapterFactory.
     */
    private Retrofit createRetrofit(OkHttpClient client, NetworkConfig config) {
        return new Retrofit.Builder()
                .baseUrl(config.getBaseUrl())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addCallAdapterFactory(HttpResultCallAdapterFactory.create())
                .client(client)
                .build();
    }

    public <T> T getService(Class<T> serviceClass) {
        return getService(serviceClass, false);
    }

    public <T> T getService(Class<T> serviceClass, boolean headers) {
        ApiService apiService = serviceClass.getAnnotation(ApiService.class);
        if (apiService == null) {
            throw new IllegalArgumentException(serviceClass.getName() + " is not ApiService");
        }
        // Example: an interface named a.b.FooApi with headers true gives the key "a.b.FooApitrue",
        // so each interface can have two cached instances.
        String key = serviceClass.getName() + headers;
        synchronized (serviceCache) {
            Object service = serviceCache.get(key);
            if (service == null) {
                ensureRetrofit();
                Retrofit retrofit = headers ? headersRetrofit : bodyRetrofit;
                service = retrofit.create(serviceClass);
                serviceCache.put(key, service);
            }
            return (T)service;
        }
    }
}
