/*
 * Collects subscriptions in a lazily created CompositeDisposable so one clear disposes them all.
 */
package com.lanrera.zxbook.utils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class DisposableHolder {
    private CompositeDisposable disposables;

    public void add(Disposable disposable) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    public void clear() {
        if (disposables != null) {
            // Disposes everything added so far but keeps the container usable for later adds.
            disposables.clear();
        }
    }
}
