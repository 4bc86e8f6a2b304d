/*
 * Runs an action against a Context that is held only weakly, so a pending task does not keep an
 * Activity alive; run throws IllegalStateException once that Context has been collected.
 */
package com.lanrera.android.pay;

import android.content.Context;

import java.lang.ref.WeakReference;

public abstract class ContextTask {
    private WeakReference<Context> contextRef;

    public ContextTask(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    public final void run() throws IllegalStateException {
        final Context context = contextRef.get();
        if (context == null) {
            throw new IllegalStateException("context == null");
        }

        execute(context);
    }

    protected abstract void execute(Context context);
}
