package com.lanrera.zxbook.utils;

import a.a.b.b_2;
import a.a.n;

import com.lanrera.android.log.Logger2;

/**
 * Logs the value at debug level and the error at error level; the first override is empty.
 */
public class LoggingSingleObserver<T> implements n<T> {

    @Override
    public void a(b_2 d) {

    }

    @Override
    public void a(T t) {
        Logger2.logDebug("onSuccess: " + t);
    }

    @Override
    public void a(Throwable e) {
        Logger2.logError("onError: ", e);
    }
}
