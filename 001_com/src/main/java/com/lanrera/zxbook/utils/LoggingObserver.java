/*
 * Observer that only logs: each emitted item and any error go to the debug log, while subscription
 * and completion do nothing.
 */
package com.lanrera.zxbook.utils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.lanrera.android.log.Logger2;

public class LoggingObserver<T> implements Observer<T> {

    /**
     * The Disposable is dropped, so this observer cannot cancel the stream it watches.
     */
    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(T t) {
        Logger2.logDebug("onNext: " + t);
    }

    @Override
    public void onError(Throwable e) {
        Logger2.logDebug("onError: ", e);
    }

    @Override
    public void onComplete() {

    }
}
