/*
 * Turns an asynchronous callback into a blocking call: handle starts a task, then waits on this
 * object's monitor until another thread calls setResult, setError or setErrorIfUnset, and then
 * returns the result or throws the stored error.
 */
package com.lanrera.android.pay;

import android.support.annotation.NonNull;

import com.lanrera.android.log.Logger2;

public final class BlockingResult<E extends Exception, R> {
    private volatile boolean pending = false;
    private volatile E error;
    private volatile R result;

    /**
     * A caller that arrives while a wait is in progress skips the task and waits for the same
     * outcome. wait releases the monitor, which lets the setters enter.
     */
    public final synchronized R handle(@NonNull ContextTask task) throws IllegalStateException, E, InterruptedException {
        if (!pending) {
            this.error = null;
            this.result = null;
            task.run();
            pending = true;
        }

        Logger2.debug("BlockHandler", "handle: wait start...");
        while (pending) {
            wait();
        }
        Logger2.debug("BlockHandler", "handle: wait end");

        if (error != null) {
            throw error;
        }

        return result;
    }

    public final synchronized void setResult(R result) {
        this.pending = false;
        this.result = result;
        this.error = null;
        this.notifyAll();
    }

    public final synchronized void setError(@NonNull E error) {
        this.pending = false;
        this.result = null;
        this.error = error;
        notifyAll();
    }

    public final synchronized void setErrorIfUnset(@NonNull E error) {
        this.pending = false;
        if (result == null && this.error == null) {
            this.error = error;
        }
        this.notifyAll();
    }
}
