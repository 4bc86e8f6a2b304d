/*
 * Thread helpers: a factory that names its threads, and two ways to run work on the Android main
 * thread. Both main-thread helpers run the action at once when already on the main looper.
 * Otherwise runOnUiThread hands it to the RxJava main-thread scheduler and returns without
 * waiting, while runOnUiThreadBlocking waits for it and rethrows its failure to the caller.
 */
package com.lanrera.zxbook.utils;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import android.os.Looper;

import com.lanrera.android.log.Logger2;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadUtil {
    public static ThreadFactory newNamedThreadFactory(String prefix, boolean daemon) {
        return new ThreadFactory() {
            private AtomicInteger threadCount = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                // Each factory has its own counter, so its threads are named prefix-1, prefix-2
                // and so on, and the increment stays unique across threads.
                String threadName = prefix + "-" + threadCount.incrementAndGet();
                Thread thread = new Thread(r, threadName);
                thread.setDaemon(daemon);
                Logger2.debug("ThreadUtil", "newThread: threadName = " + threadName);
                return thread;
            }
        };
    }


    public static void runOnUiThread(Runnable action) {
        // Running inline on the main thread keeps the action from waiting behind the current
        // message.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            // Errors thrown by the action on the main thread are logged by doOnError.
            Single.just(action)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSuccess((Consumer<Runnable>) Runnable::run)
                    .doOnError(error -> Logger2.error("ThreadUtil", "run on ui error!", error))
                    .subscribe();
        }
    }

    public static void runOnUiThreadBlocking(Runnable action) {
        // The inline path is required here: blocking the main thread while waiting for work queued
        // to that same thread would never finish.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            try {
                // toFuture().get() holds the calling thread until the callable has run on the main
                // thread or has failed.
                Observable.fromCallable((Callable<Boolean>) ()->{
                    action.run();
                    return true;
                })
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .toFuture().get();

            } catch (Exception e) {
                Logger2.error("ThreadUtil", "runOnUiBlock error : ", e);
                // An interrupt restores the thread's interrupted flag and returns without
                // throwing, so the action may not have run.
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                    return;
                }
                // Unwraps the ExecutionException from the future so the caller sees the action's
                // own exception; runtime exceptions and errors are rethrown as they are and
                // checked exceptions are wrapped in a RuntimeException.
                Throwable cause = e instanceof ExecutionException && e.getCause() != null ? e.getCause() : e;
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            }
        }
    }
}
