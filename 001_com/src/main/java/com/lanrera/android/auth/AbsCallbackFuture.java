/*
 * A Future that a subclass completes from outside by calling setResult or setError, while get
 * blocks on the object's monitor until one of them runs. Cancellation is not supported: cancel and
 * isCancelled always return false.
 */
package com.lanrera.android.auth;

import com.lanrera.android.log.Logger2;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class AbsCallbackFuture<V> implements Future<V> {

    private boolean done = false;
    private V result;
    private Exception error;

    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public final V get() throws InterruptedException, ExecutionException {
        try {
            return waitForResult(null);
        } catch (TimeoutException impossible) {
            throw new AssertionError(impossible);
        }
    }

    @Override
    public final V get(long timeout, TimeUnit unit) throws InterruptedException,
            ExecutionException, TimeoutException {
        return waitForResult(TimeUnit.MILLISECONDS.convert(timeout, unit));
    }

    /**
     * An error takes precedence: once setError has run, get throws ExecutionException even after a
     * result. A null timeout waits without limit. The timed loop recomputes the remaining time
     * after each wake-up: with 500 ms, a wake at 200 ms waits another 300 ms. A zero or negative
     * timeout throws TimeoutException unless the future is already complete.
     */
    private synchronized V waitForResult(Long timeoutMillis) throws InterruptedException,
            ExecutionException, TimeoutException {
        if (error != null) {
            throw new ExecutionException(error);
        } else if (done) {
            return result;
        }

        if (timeoutMillis == null) {
            while (!done && error == null) {
                wait(0);
            }
        } else if (timeoutMillis > 0) {
            long start = System.nanoTime();
            long remaining = timeoutMillis;
            while (!done && error == null && remaining > 0) {
                wait(remaining);
                remaining = timeoutMillis - TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
            }
        }

        if (error != null) {
            throw new ExecutionException(error);
        } else if (!done) {
            throw new TimeoutException();
        }

        return result;
    }

    @Override
    public final boolean isCancelled() {
        return false;
    }

    @Override
    public final synchronized boolean isDone() {
        return done || error != null || isCancelled();
    }

    protected final synchronized void setError(Exception exception) {
        Logger2.debug("AbsCallbackFuture", "onError() called with: exception = [" + exception + "]");
        error = exception;
        notifyAll();
    }

    /**
     * A later call replaces the earlier result, and notifyAll wakes every waiting get.
     */
    protected final synchronized void setResult(V v) {
        Logger2.debug("AbsCallbackFuture", "onSuccess() called with: v = [" + v + "]");
        done = true;
        result = v;
        notifyAll();
    }
}
