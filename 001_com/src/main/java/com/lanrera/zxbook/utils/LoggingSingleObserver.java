/*
 * Single observer that writes the success value to the debug log and any error, with its
 * throwable, to the error log; the subscription is ignored.
 */
package com.lanrera.zxbook.utils;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import com.lanrera.android.log.Logger2;

public class LoggingSingleObserver<T> implements SingleObserver<T> {

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onSuccess(T t) {
        Logger2.logDebug("onSuccess: " + t);
    }

    @Override
    public void onError(Throwable e) {
        Logger2.logError("onError: ", e);
    }
}
