/*
 * Lets a caller block while an activity started through TransferActivityStarter produces an
 * outcome. handle clears old state, starts the activity, and waits on the monitor until onSuccess,
 * onError or onCancel clears the waiting flag. It then returns the stored result or throws the
 * stored error.
 */
package com.lanrera.android.pay;

import android.support.annotation.Keep;

import com.lanrera.android.log.Logger2;

public final class BlockHandler<E extends Exception, R> {

    private volatile boolean waiting = false;
    private volatile R result;
    private volatile E error;

    @Keep
    public final synchronized R handle(TransferActivityStarter starter) throws IllegalStateException, E, InterruptedException {
        // A caller arriving while waiting is set starts nothing new and waits for the same
        // outcome.
        if (!waiting) {
            error = null;
            result = null;
            // If performStart throws, waiting stays false and the exception leaves handle.
            starter.performStart();
            waiting = true;
        }
        Logger2.debug("BlockHandler", "handle: wait start...");
        while (waiting) {
            // wait releases the monitor, which lets the callbacks enter.
            wait();
        }
        Logger2.debug("BlockHandler", "handle: wait end");
        if (error != null) {
            throw error;
        } else {
            // Returns null if onSuccess was given null.
            return result;
        }
    }

    @Keep
    public final synchronized void onSuccess(R result) {
        waiting = false;
        this.result = result;
        this.error = null;
        notifyAll();
    }

    @Keep
    public final synchronized void onError(E error) {
        waiting = false;
        result = null;
        this.error = error;
        notifyAll();
    }

    @Keep
    public final synchronized void onCancel(E error) {
        waiting = false;
        // Cancel stores its error only while neither a non-null result nor an error is already
        // stored.
        if (result == null && this.error == null) {
            this.error = error;
        }
        notifyAll();
    }
}
