package com.lanrera.zxbook.utils;

import a.a.b.b_2;
import a.a.k;

import com.lanrera.android.log.Logger2;

/**
 * Only logs: incoming values and errors go to debug logging, and the other two overrides are
 * empty.
 */
public class LoggingObserver<T> implements k<T> {

    @Override
    public void a(b_2 d) {

    }

    @Override
    public void a_(T t) {
        Logger2.logDebug("onNext: " + t);
    }

    @Override
    public void a(Throwable e) {
        Logger2.logDebug("onError: ", e);
    }

    @Override
    public void F_() {

    }
}
