package com.lanrera.zxbook.utils;

import a.a.b.a_2;
import a.a.b.b_2;

/**
 * Creates its container on the first add. clear() before any add does nothing.
 */
public class DisposableHolder {
    private a_2 disposables;

    public void add(b_2 disposable) {
        if (disposables == null) {
            disposables = new a_2();
        }
        disposables.a(disposable);
    }

    public void clear() {
        if (disposables != null) {
            disposables.a();
        }
    }
}
