package com.lanrera.network;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import c.b.a_2;
import c.b.a_2.a_3;
import c.c_2;
import c.u;
import c.x;

import com.lanrera.network.interceptor.ConfigInterceptor;
import com.lanrera.network.interceptor.HttpCommonInterceptor;
import com.lanrera.network.interceptor.ResponseCheckInterceptor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.a.a.h;
import retrofit2.n;

/**
 * Process-wide factory for ApiService instances. Call init before create or getDownloadClient,
 * because initRetrofit reads context and config.
 */
public class ApiServiceFactory {
    private static final ApiServiceFactory instance = new ApiServiceFactory();

    private n retrofit, headersRetrofit;
    private x downloadClient;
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
        this.context = context;
        this.config = config;
    }

    @Keep
    public boolean hasInit() {
        return context != null && config != null;
    }

    /**
     * Builds both clients and both retrofit instances only once. It is synchronized so that
     * concurrent first calls cannot build them twice. Both clients share one cache of 10 * 1024 *
     * 1024 = 10485760 bytes in the app cache dir and the same interceptor instances. They differ
     * only in logging level, BODY versus HEADERS.
     */
    private synchronized void initRetrofit() {
        if (retrofit != null) {
            return;
        }

        final ConfigInterceptor configInterceptor = new ConfigInterceptor(config);
        final HttpCommonInterceptor commonParamsInterceptor = new HttpCommonInterceptor(context, config);
        final ResponseCheckInterceptor responseCheckInterceptor = new ResponseCheckInterceptor(config);
        final c_2 cache = new c_2(context.getCacheDir(), 10 * 1024 * 1024);

        final x okHttpClient = createClientBuilder(cache, config)
                .a(configInterceptor)
                .a(commonParamsInterceptor)
                .a(createLoggingInterceptor(config, a_3.BODY))
                .a(responseCheckInterceptor)
                .a();

        downloadClient = createClientBuilder(cache, config)
                .a(configInterceptor)
                .a(commonParamsInterceptor)
                .a(createLoggingInterceptor(config, a_3.HEADERS))
                .a(responseCheckInterceptor)
                .a();

        retrofit = createRetrofit(okHttpClient, config);
        headersRetrofit = createRetrofit(downloadClient, config);
    }

    private a_2 createLoggingInterceptor(NetworkConfig config, a_3 level) {
        final HttpLogger logger = new HttpLogger(config);
        final a_2 loggingInterceptor = new a_2(logger);
        loggingInterceptor.a(level);
        return loggingInterceptor;
    }

    /**
     * Triggers the lazy setup. The returned client is the one logging at HEADERS level.
     */
    @Keep
    public x getDownloadClient() {
        initRetrofit();
        return downloadClient;
    }

    /**
     * Common base for both clients: the shared cache, a RetryInterceptor and the config's own
     * interceptors. These are added before the interceptors chained in initRetrofit.
     */
    private x.a_2 createClientBuilder(c_2 cache, NetworkConfig config) {
        x.a_2 okHttpClientBuilder = new x.a_2()
                .a(cache)
                .a(new RetryInterceptor())
                .a(10, TimeUnit.SECONDS)
                .b(10, TimeUnit.SECONDS)
                .c(10, TimeUnit.SECONDS);
        for (u interceptor : config.interceptors()) {
            okHttpClientBuilder.a(interceptor);
        }
        return okHttpClientBuilder;
    }

    private n createRetrofit(x client, NetworkConfig config) {
        return new n.a_2()
                .a(config.baseUrl())
                .a(retrofit2.b.a.a_2.a())
                .a(h.a())
                .a(ConverterFactories.create())
                .a(client)
                .a();
    }

    @Keep
    public <T> T create(Class<T> service) {
        return create(service, false);
    }

    @Keep
    public <T> T create(Class<T> service, boolean inAppCall) {
        ApiService annotation = service.getAnnotation(ApiService.class);
        if (annotation == null) {
            throw new IllegalArgumentException(service.getName() + " is not ApiService");
        }

        T ret;
        String name = service.getName() + inAppCall;
        if (serviceCache.containsKey(name)) {
            ret = (T) serviceCache.get(name);
        } else {
            initRetrofit();
            ret = (inAppCall ? headersRetrofit : retrofit).a(service);
            serviceCache.put(name, ret);
        }
        return ret;
    }

}
