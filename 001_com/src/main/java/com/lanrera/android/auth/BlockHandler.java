/*
 * Turns an asynchronous task into a blocking call. handle starts a ContextTask and waits on the
 * monitor until setResult, setError or setErrorIfEmpty clears pending, then returns the result or
 * throws the error.
 */
package com.lanrera.android.auth;

import com.lanrera.android.log.Logger2;

public final class BlockHandler<E extends Exception, R> {

    private volatile boolean pending = false;
    private volatile R result;
    private volatile E error;

    public final synchronized R handle(ContextTask contextTask) throws IllegalStateException, E, InterruptedException {
        // A caller arriving while a task is pending joins the wait instead of starting another.
        // execute runs before pending is set, so if it throws, the handler stays idle.
        if (!pending) {
            error = null;
            result = null;
            contextTask.execute();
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
        pending = false;
        this.result = result;
        this.error = null;
        notifyAll();
    }

    public final synchronized void setError(E error) {
        pending = false;
        this.result = null;
        this.error = error;
        notifyAll();
    }

    /**
     * 仅在尚无结果和异常时设置异常，并结束等待。
     */
    public final synchronized void setErrorIfEmpty(E error) {
        pending = false;
        if (result == null && this.error == null) {
            this.error = error;
        }
        notifyAll();
    }

}
