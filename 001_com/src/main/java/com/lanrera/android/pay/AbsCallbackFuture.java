/*
 * Future whose value comes from a subclass calling onSuccess or onError rather than from a task.
 * get blocks on the object's monitor until one of them runs, then returns the value or throws
 * ExecutionException. Cancellation is not supported, so isDone turns true only once a result or an
 * error has arrived.
 */
package com.lanrera.android.pay;

import android.support.annotation.Keep;

import com.lanrera.android.log.Logger2;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@Keep
public abstract class AbsCallbackFuture<V> implements Future<V> {

    private static final String TAG = "AbsCallbackFuture";

    private V mResult;
    private Exception mException;
    /**
     * Kept separately because null is a valid result.
     */
    private boolean mResultReceived = false;

    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public final boolean isCancelled() {
        return false;
    }

    @Override
    public final V get() throws InterruptedException, ExecutionException {
        try {
            // Null means wait with no limit, so a TimeoutException cannot arise here.
            return this.doGet(null);
        } catch (TimeoutException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public final V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return this.doGet(TimeUnit.MILLISECONDS.convert(timeout, unit));
    }

    /**
     * An error takes precedence over a result: if onError runs after onSuccess, later get calls
     * throw.
     */
    private synchronized V doGet(Long millis) throws InterruptedException, ExecutionException, TimeoutException {
        if (this.mException != null) {
            throw new ExecutionException(this.mException);
        } else if (this.mResultReceived) {
            return this.mResult;
        } else {
            if (millis == null) {
                while (!this.mResultReceived && this.mException == null) {
                    // The loop rechecks state after each wakeup, guarding against spurious
                    // wakeups.
                    this.wait(0L);
                }
            } else if (millis > 0L) {
                long start = System.nanoTime();
                long remaining = millis;
                while (!this.mResultReceived && this.mException == null && remaining > 0L) {
                    this.wait(remaining);
                    // Remaining time is recomputed from the start, e.g. a 500 ms limit after 320
                    // ms elapsed waits about 180 ms more.
                    remaining = millis - TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
                }
            }

            if (this.mException != null) {
                throw new ExecutionException(this.mException);
            } else if (!this.mResultReceived) {
                throw new TimeoutException();
            } else {
                return this.mResult;
            }
        }
    }

    @Override
    public final synchronized boolean isDone() {
        return this.mResultReceived || this.mException != null || this.isCancelled();
    }

    protected final synchronized void onError(Exception exception) {
        Logger2.debug(TAG, "onError() called with: exception = [" + exception + "]");
        this.mException = exception;
        // notifyAll wakes every thread blocked in get.
        this.notifyAll();
    }

    protected final synchronized void onSuccess(V v) {
        Logger2.debug(TAG, "onSuccess() called with: v = [" + v + "]");
        this.mResultReceived = true;
        this.mResult = v;
        this.notifyAll();
    }
}
