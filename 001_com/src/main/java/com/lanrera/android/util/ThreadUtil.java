/*
 * Thread helpers: a factory of named threads, and a way to run a Runnable on the Android main
 * thread, directly when the caller is already there.
 */
package com.lanrera.android.util;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import android.os.Looper;

import com.lanrera.android.log.Logger2;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadUtil {

    public static ThreadFactory newThreadFactory(final String name, final boolean daemon) {
        return new ThreadFactory() {
            // The counter belongs to each factory, so threads are named "name-1", "name-2" and so
            // on within each factory.
            private AtomicInteger counter = new AtomicInteger();
            @Override
            public Thread newThread(Runnable runnable) {
                String threadName = name + "-" + counter.incrementAndGet();
                Thread thread = new Thread(runnable, threadName);
                thread.setDaemon(daemon);
                Logger2.debug("ThreadUtil", "newThread: threadName = " + threadName);
                return thread;
            }
        };
    }

    public static void runOnUiThread(final Runnable runnable) {
        // When the caller is already on the main looper, the runnable runs at once, before this
        // method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            // Otherwise the runnable is wrapped in a Single subscribed on the main-thread
            // scheduler, so it runs later on the main thread while this call returns at once; an
            // exception it throws is logged by doOnError.
            Single.just(runnable).subscribeOn(AndroidSchedulers.mainThread()).doOnSuccess(new Consumer<Runnable>() {
                @Override
                public void accept(Runnable runnable) throws Exception {
                    runnable.run();
                }
            }).doOnError(new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Logger2.error("ThreadUtil", "run on ui error!", throwable);
                }
            }).subscribe();
        }
    }
}
