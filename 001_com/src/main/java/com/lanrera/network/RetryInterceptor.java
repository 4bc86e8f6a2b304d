package com.lanrera.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/** Sends a request a second time when the first attempt fails with an IOException. */
public class RetryInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        try {
            return chain.proceed(chain.request());
        } catch (IOException e) {
            return chain.proceed(chain.request());
        }
    }
}
