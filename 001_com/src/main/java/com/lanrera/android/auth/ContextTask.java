/*
 * Runs work that needs a Context while holding it only weakly. execute throws
 * IllegalStateException once the Context is gone, and otherwise passes it to onExecute.
 */
package com.lanrera.android.auth;

import android.content.Context;

import java.lang.ref.WeakReference;

public abstract class ContextTask {

    private WeakReference<Context> contextRef;

    public ContextTask(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    public final void execute() throws IllegalStateException {
        Context context = contextRef.get();
        if (context == null) {
            throw new IllegalStateException("context == null");
        }
        onExecute(context);
    }

    protected abstract void onExecute(Context context);

}
