/*
 * Finds APKs downloaded after start. It snapshots path to size for the folder's .apk files, then
 * every 2 s on the Android handler thread compares a fresh snapshot with the previous poll. A file
 * counts as finished when it was absent at start and its size matches the last poll. Polling ends
 * with the first poll that finds such files, or after 10 minutes with onFinished. behaviorType is
 * only stored for callers.
 */
package com.talmetec.sdk.view.strategy.nfi;

import com.talmetec.sdk.common.runtime.ThreadExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Watches a download folder every 2 s for APKs that appear and stop growing; reports them, or
 * reports nothing after 10 minutes.
 */
public class DownloadMonitor {
    static final long INTERVAL_MS = 2000;
    static final long TIMEOUT_MS = 10 * 60 * 1000;
    private int behaviorType;

    public static class DownloadMonitorListener {
        public void onFinished() {
        }

        public void onFinishedWithFiles(List<ApkFileLoader> list) {
        }
    }

    public void setBehaviorType(int behaviorType) {
        this.behaviorType = behaviorType;
    }

    public int getBehaviorType() {
        return behaviorType;
    }

    static Map<String, Long> sizes(File dir) {
        Map<String, Long> map = new HashMap<>();
        // listFiles returns null for a missing folder, giving an empty map, so nothing is found
        // until the timeout.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".apk")) {
                    map.put(file.getAbsolutePath(), file.length());
                }
            }
        }
        return map;
    }

    public void start(final File dir, final DownloadMonitorListener listener) {
        final Map<String, Long> before = sizes(dir);
        final long end = System.currentTimeMillis() + TIMEOUT_MS;
        ThreadExecutor.runOnAndroidHandlerThread(new Runnable() {
            Map<String, Long> last = before;

            @Override
            public void run() {
                Map<String, Long> now = sizes(dir);
                List<ApkFileLoader> done = new ArrayList<>();
                for (Map.Entry<String, Long> e : now.entrySet()) {
                    // Example: a.apk is new. Poll 1 sees 4 MB against no entry (get returns null,
                    // so equals is false). Poll 2 sees 8 MB against 4 MB. Poll 3 sees 8 MB against
                    // 8 MB, so it is done. Files present at start never count, even if they keep
                    // growing.
                    if (!before.containsKey(e.getKey()) && e.getValue().equals(last.get(e.getKey()))) {
                        done.add(new ApkFileLoader(new File(e.getKey())));
                    }
                }
                // last is replaced on every poll, so each size is compared only with the one from
                // 2 s earlier.
                last = now;
                if (!done.isEmpty()) {
                    // Files that finish in the same poll are reported together in one list, and no
                    // further poll is scheduled after that.
                    listener.onFinishedWithFiles(done);
                } else if (System.currentTimeMillis() > end) {
                    listener.onFinished();
                } else {
                    ThreadExecutor.runOnAndroidHandlerThread(this, INTERVAL_MS);
                }
            }
        }, INTERVAL_MS);
    }
}
