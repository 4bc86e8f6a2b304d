package com.lanrera.zxbook.utils;

import a.a.f_2;
import a.a.m;
import a.a.a.b.a_2;
import a.a.d.e;

import android.os.Looper;

import com.lanrera.android.log.Logger2;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadUtil {
    public static ThreadFactory newNamedThreadFactory(String prefix, boolean daemon) {
        return new ThreadFactory() {
            // The counter belongs to each factory, so names run prefix-1, prefix-2 and so on per
            // factory.
            private AtomicInteger threadCount = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                String threadName = prefix + "-" + threadCount.incrementAndGet();
                Thread thread = new Thread(r, threadName);
                thread.setDaemon(daemon);
                Logger2.debug("ThreadUtil", "newThread: threadName = " + threadName);
                return thread;
            }
        };
    }


    public static void runOnUiThread(Runnable action) {
        // On the main thread the action runs inline, right away, and any exception reaches the
        // caller.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            m.a(action)
                    .b(a_2.a())
                    .a((e<Runnable>) Runnable::run)
                    .b(error -> Logger2.error("ThreadUtil", "run on ui error!", error))
                    .a();
        }
    }

    public static void runOnUiThreadBlocking(Runnable action) {
        // On the main thread the action runs inline instead of going through the chain below.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            try {
                f_2.a((Callable<Boolean>) ()->{
                    action.run();
                    return true;
                })
                        .b(a_2.a())
                        .d().get();

            } catch (Exception e) {
                Logger2.error("ThreadUtil", "runOnUiBlock error : ", e);
            }
        }
    }
}
