/*
 * Holds a context weakly and starts something from it through the subclass's start method.
 * performStart throws IllegalStateException once the context has been collected, and BlockHandler
 * calls it to begin the work it waits on.
 */
package com.lanrera.android.pay;

import android.content.Context;
import android.support.annotation.Keep;

import java.lang.ref.WeakReference;

@Keep
public abstract class TransferActivityStarter {

    /**
     * The weak reference does not keep the context from being garbage collected.
     */
    private WeakReference<Context> mContext;

    public TransferActivityStarter(Context context) {
        mContext = new WeakReference<>(context);
    }

    public final void performStart() throws IllegalStateException {
        Context context = mContext.get();
        if (context == null) {
            throw new IllegalStateException("context == null");
        }
        start(context);
    }

    protected abstract void start(Context context);
}
