/*
 * runOnUiThread runs the work inline when already on the main thread and posts it otherwise, so a
 * main-thread caller sees it finished before the call returns. Pool work goes to an unbounded
 * cached pool. Handler-thread work runs in order on one HandlerThread created on first use.
 */
package com.talmetec.sdk.common.runtime;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's threads: the main thread, a cached pool, and one background handler thread.
 */
public class ThreadExecutor {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService CACHED = Executors.newCachedThreadPool();
    private static Handler background;

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    public static void runOnCachedThreadPool(Runnable runnable) {
        CACHED.execute(runnable);
    }

    /**
     * Synchronized so that concurrent first calls start only one thread. This class never quits
     * that thread.
     */
    private static synchronized Handler background() {
        if (background == null) {
            HandlerThread thread = new HandlerThread("sdk-handler");
            thread.start();
            background = new Handler(thread.getLooper());
        }
        return background;
    }

    public static void runOnAndroidHandlerThread(Runnable runnable) {
        background().post(runnable);
    }

    public static void runOnAndroidHandlerThread(Runnable runnable, long delayMs) {
        // The delay counts from the time of posting. removeOnAndroidHandlerThread cancels the
        // runnable if it has not run yet.
        background().postDelayed(runnable, delayMs);
    }

    public static void removeOnAndroidHandlerThread(Runnable runnable) {
        background().removeCallbacks(runnable);
    }
}
