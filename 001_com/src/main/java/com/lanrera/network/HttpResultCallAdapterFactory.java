package com.lanrera.network;

import android.support.annotation.Nullable;

import d.n;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * 自动处理{@link HttpResultBean}
 */
public class HttpResultCallAdapterFactory extends d.c_2.a_2 {
    public static HttpResultCallAdapterFactory create() {
        return new HttpResultCallAdapterFactory();
    }

    @Override
    public @Nullable
    d.c_2<?, ?> a(Type returnType, Annotation[] annotations, n retrofit) {
        // Only methods whose raw return type is HttpResultBean get this adapter. For every other
        // return type this returns null.
        if (a(returnType) != HttpResultBean.class) {
            return null;
        }
        return new HttpResultCallAdapter<HttpResultBean<?>>(returnType);
    }
}
