/*
 * Keeps a snapshot of the .apk files in NfiManager.apkDir, rebuilt from scratch by each load,
 * together with the time of the last reminder. load and getApkList are synchronized and the getter
 * returns a copy, so a caller can iterate while another thread reloads.
 */
package com.talmetec.sdk.view.strategy.nfi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The APKs in the download folder, and when the user was last reminded of one.
 */
public class ApkFileCollector {
    private final List<ApkFileLoader> apkList = new ArrayList<>();
    /**
     * Zero means no reminder yet; markNotified stores wall-clock milliseconds.
     */
    private long lastNotificationTime;

    public synchronized void load() {
        apkList.clear();
        // A null apkDir, or a folder listFiles cannot read (it returns null), leaves the list
        // empty.
        File[] files = NfiManager.apkDir == null ? null : NfiManager.apkDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".apk")) {
                    apkList.add(new ApkFileLoader(file));
                }
            }
        }
    }

    public synchronized List<ApkFileLoader> getApkList() {
        return new ArrayList<>(apkList);
    }

    public boolean hasNotified() {
        return lastNotificationTime > 0;
    }

    public void markNotified() {
        lastNotificationTime = System.currentTimeMillis();
    }

    public long getLastNotificationTime() {
        return lastNotificationTime;
    }
}
