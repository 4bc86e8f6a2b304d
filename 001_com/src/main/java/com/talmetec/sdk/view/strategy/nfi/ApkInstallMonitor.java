/*
 * Polls on the Android handler thread whether each pending APK's package is installed and reports
 * each one as it appears. It ends by reporting completion when none remain, or a timeout after 5
 * minutes. The task field holds the current runnable: start replaces it, stop clears and
 * unschedules it, and a run reschedules itself only while it is still the current task.
 */
package com.talmetec.sdk.view.strategy.nfi;

import com.talmetec.sdk.common.runtime.ThreadExecutor;

import java.util.ArrayList;

/**
 * Checks every 2 s whether the given APKs got installed, for at most 5 minutes.
 */
public class ApkInstallMonitor {
    static final long INTERVAL_MS = 2000;
    static final long TIMEOUT_MS = 5 * 60 * 1000;
    private volatile Runnable task;

    public static class InstallListener {
        public void onInstalled(ApkFileLoader loader) {
        }

        public void onInstallCompleted() {
        }

        public void onInstallTimeout() {
        }
    }

    public boolean isRunning() {
        return task != null;
    }

    public void start(final ArrayList<ApkFileLoader> pending, final InstallListener listener) {
        // The deadline is fixed at start and the first check comes 2 s later; if nothing is ever
        // installed, about 300000 / 2000 = 150 checks run before the timeout.
        final long end = System.currentTimeMillis() + TIMEOUT_MS;
        task = new Runnable() {
            @Override
            public void run() {
                // The loop walks a copy because installed entries are removed from the caller's
                // pending list during it.
                for (ApkFileLoader loader : new ArrayList<>(pending)) {
                    if (loader.isInstalled()) {
                        pending.remove(loader);
                        listener.onInstalled(loader);
                    }
                }
                if (pending.isEmpty()) {
                    task = null;
                    listener.onInstallCompleted();
                } else if (System.currentTimeMillis() > end) {
                    // A later start may have put a newer runnable in task, so task is cleared only
                    // when it is still this one.
                    if (task == this) {
                        task = null;
                    }
                    listener.onInstallTimeout();
                } else if (task == this) {
                    ThreadExecutor.runOnAndroidHandlerThread(this, INTERVAL_MS);
                }
            }
        };
        ThreadExecutor.runOnAndroidHandlerThread(task, INTERVAL_MS);
    }

    public void stop() {
        Runnable running = task;
        task = null;
        if (running != null) {
            ThreadExecutor.removeOnAndroidHandlerThread(running);
        }
    }
}
