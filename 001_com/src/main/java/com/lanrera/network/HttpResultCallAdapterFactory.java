/*
 * Factory that gives Retrofit an HttpResultCallAdapter for service methods declaring
 * HttpResultBean as their return type and declines all others.
 */
package com.lanrera.network;

import android.support.annotation.Nullable;

import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * 自动处理{@link HttpResultBean}
 */
public class HttpResultCallAdapterFactory extends retrofit2.CallAdapter.Factory {
    public static HttpResultCallAdapterFactory create() {
        return new HttpResultCallAdapterFactory();
    }

    @Override
    public @Nullable
    retrofit2.CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Returning null tells Retrofit to try the next registered factory, so return types like
        // Observable or Call are left to other adapters.
        if (getRawType(returnType) != HttpResultBean.class) {
            return null;
        }
        // The full declared return type is passed as the type the converter decodes the body into.
        return new HttpResultCallAdapter<HttpResultBean<?>>(returnType);
    }
}
