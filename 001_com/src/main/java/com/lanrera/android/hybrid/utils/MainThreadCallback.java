/*
 * Hands a result to onResult, either directly on the calling thread when no handler is given, or
 * posted to the looper thread of the given handler.
 */
package com.lanrera.android.hybrid.utils;

import android.os.Handler;

public abstract class MainThreadCallback<T> {

    private Handler handler;

    public MainThreadCallback(Handler outerHandler) {
        if (outerHandler != null) {
            // Only the looper is kept, so results run on that handler's thread through a new
            // handler.
            this.handler = new Handler(outerHandler.getLooper());
        }
    }

    public void deliver(final T result) {
        if (handler == null) onResult(result);
        else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onResult(result);
                }
            });
        }
    }

    protected abstract void onResult(T result);
}
