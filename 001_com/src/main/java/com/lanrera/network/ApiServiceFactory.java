/*
 * Builds and caches Retrofit service proxies for one process-wide singleton. init must store a
 * context and a NetworkConfig before the first create or getDownloadClient call, because
 * initRetrofit reads both lazily on first use. The two OkHttp clients share one disk cache and the
 * same interceptor instances. They differ only in logging level: the main client logs full bodies,
 * and the download client logs headers only. create resolves an annotated service interface
 * through a cache keyed by class and client choice, and it builds a proxy from the matching
 * Retrofit only on a miss.
 */
package com.lanrera.network;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.logging.HttpLoggingInterceptor.Level;
import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import com.lanrera.network.interceptor.ConfigInterceptor;
import com.lanrera.network.interceptor.HttpCommonInterceptor;
import com.lanrera.network.interceptor.ResponseCheckInterceptor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.Retrofit;

public class ApiServiceFactory {
    private static final ApiServiceFactory instance = new ApiServiceFactory();

    /**
     * Both stay null until initRetrofit runs; a non-null retrofit is what marks the clients as
     * already built.
     */
    private Retrofit retrofit, headersRetrofit;
    private OkHttpClient downloadClient;
    private Context context;
    private NetworkConfig config;
    /**
     * 缓存所有已经创建过的ApiService
     */
    private Map<String, Object> serviceCache = new HashMap<>();

    @Keep
    public static ApiServiceFactory getInstance() {
        return instance;
    }

    @Keep
    private ApiServiceFactory() {
    }

    /**
     * 使用此类需要先初始化
     *
     * @param context 全局上下文
     */
    @Keep
    public void init(Context context, @NonNull NetworkConfig config) {
        // Only stores references. Calling init again after the clients are built does not rebuild
        // them, because initRetrofit returns early once retrofit is set.
        this.context = context;
        this.config = config;
    }

    @Keep
    public boolean hasInit() {
        // Reports only that init stored non-null values, not that any client has been built yet.
        return context != null && config != null;
    }

    /**
     * Synchronized so that concurrent first calls build the clients once; later callers see
     * retrofit set and return at once.
     */
    private synchronized void initRetrofit() {
        if (retrofit != null) {
            return;
        }

        final ConfigInterceptor configInterceptor = new ConfigInterceptor(config);
        final HttpCommonInterceptor commonParamsInterceptor = new HttpCommonInterceptor(context, config);
        final ResponseCheckInterceptor responseCheckInterceptor = new ResponseCheckInterceptor(config);
        // 10 * 1024 * 1024 = 10,485,760 bytes under the app cache directory, shared by both
        // clients.
        final Cache cache = new Cache(context.getCacheDir(), 10 * 1024 * 1024);

        // Application interceptors run in the order they are added. Logging therefore sees the
        // request after the config and common-header interceptors have changed it, and
        // ResponseCheckInterceptor is the innermost one, so it gets the response first.
        final OkHttpClient okHttpClient = createClientBuilder(cache, config)
                .addInterceptor(configInterceptor)
                .addInterceptor(commonParamsInterceptor)
                .addInterceptor(createLoggingInterceptor(config, Level.BODY))
                .addInterceptor(responseCheckInterceptor)
                .build();

        // Same interceptor instances as the main client, but HEADERS level keeps the logger from
        // buffering large download bodies.
        downloadClient = createClientBuilder(cache, config)
                .addInterceptor(configInterceptor)
                .addInterceptor(commonParamsInterceptor)
                .addInterceptor(createLoggingInterceptor(config, Level.HEADERS))
                .addInterceptor(responseCheckInterceptor)
                .build();

        retrofit = createRetrofit(okHttpClient, config);
        headersRetrofit = createRetrofit(downloadClient, config);
    }

    private HttpLoggingInterceptor createLoggingInterceptor(NetworkConfig config, Level level) {
        final HttpLogger logger = new HttpLogger(config);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logger);
        loggingInterceptor.setLevel(level);
        return loggingInterceptor;
    }

    @Keep
    public OkHttpClient getDownloadClient() {
        // Building on demand means this call also needs init to have run first.
        initRetrofit();
        return downloadClient;
    }

    private OkHttpClient.Builder createClientBuilder(Cache cache, NetworkConfig config) {
        // RetryInterceptor is added first, so it is outermost and wraps every interceptor added
        // later. All three timeouts are 10 seconds.
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
                .cache(cache)
                .addInterceptor(new RetryInterceptor())
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS);
        // Interceptors supplied by the config sit after retry but before the fixed ones added in
        // initRetrofit.
        for (Interceptor interceptor : config.interceptors()) {
            okHttpClientBuilder.addInterceptor(interceptor);
        }
        return okHttpClientBuilder;
    }

    private Retrofit createRetrofit(OkHttpClient client, NetworkConfig config) {
        // The RxJava2 adapter is registered before HttpResultCallAdapterFactory, so Retrofit asks
        // it first for each method's return type.
        return new Retrofit.Builder()
                .baseUrl(config.baseUrl())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addCallAdapterFactory(HttpResultCallAdapterFactory.create())
                .client(client)
                .build();
    }

    @Keep
    public <T> T create(Class<T> service) {
        // Defaults to the body-logging client.
        return create(service, false);
    }

    @Keep
    public <T> T create(Class<T> service, boolean headers) {
        // Interfaces without @ApiService are rejected before any client is built.
        ApiService annotation = service.getAnnotation(ApiService.class);
        if (annotation == null) {
            throw new IllegalArgumentException(service.getName() + " is not ApiService");
        }

        T ret;
        // Key is the class name with the boolean appended, e.g. "a.Api" + true gives "a.Apitrue",
        // so each interface gets at most one proxy per client.
        String name = service.getName() + headers;
        // Lookup, lazy build and insert all happen under the map lock, so two threads never create
        // separate proxies for the same key.
        synchronized (serviceCache) {
            if (serviceCache.containsKey(name)) {
                ret = (T) serviceCache.get(name);
            } else {
                initRetrofit();
                ret = (headers ? headersRetrofit : retrofit).create(service);
                serviceCache.put(name, ret);
            }
        }
        return ret;
    }

}
