/*
 * Provides a thread factory that names threads with a prefix and a per-factory counter, and
 * runOnUi. runOnUi runs a task immediately when already on the main looper. Otherwise it hands the
 * task to a reactive chain whose Throwable consumer logs failures.
 */
package com.lanrera.android.utils;

import android.os.Looper;
import android.support.annotation.Keep;

import com.lanrera.android.logger.Logger;

import io.reactivex.functions.Consumer;
import io.reactivex.m;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

@Keep
public class ThreadUtil {
    public static final String TAG = "ThreadUtil";

    /**
     * 创建一个ThreadFactory，用于Executors newThread
     *
     * @param namePrefix 线程名前缀
     * @param daemon     是否是守护线程
     * @return 线程工厂
     */
    public static ThreadFactory threadFactory(final String namePrefix, final boolean daemon) {
        return new ThreadFactory() {
            // Each returned factory has its own counter starting at 1, so prefix "io" yields io-1,
            // io-2 and so on. The atomic increment keeps names unique when several threads request
            // threads at once.
            private AtomicInteger counter = new AtomicInteger();

            @Override
            public Thread newThread(Runnable runnable) {
                String threadName = namePrefix + "-" + counter.incrementAndGet();
                Thread thread = new Thread(runnable, threadName);
                thread.setDaemon(daemon);
                Logger.d(TAG, "newThread: threadName = " + threadName);
                return thread;
            }
        };
    }

    @Keep
    public static void runOnUi(Runnable runnable) {
        // Comparing loopers identifies the main thread; a thread with no looper gets null and
        // takes the else branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            // Off the main thread, the Runnable consumer runs the task, and the Throwable consumer
            // logs any error instead of passing it back to the caller.
            m.a(runnable)
                    .b(io.reactivex.a.b.a_2.a())
                    .a(new Consumer<Runnable>() {
                        @Override
                        public void accept(Runnable runnable) throws Exception {
                            runnable.run();
                        }
                    })
                    .b(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Logger.e(TAG, "run on ui error!", throwable);
                        }
                    }).a();
        }
    }
}
