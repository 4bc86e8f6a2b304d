/*
 * Logs heap figures and reports them to stats when the heap nears its limit or a report is asked
 * for. It also keeps a dump time in preferences and writes a heap dump file under the app's
 * external files directory.
 */
package com.lanrera.zxbook.utils;

import android.content.Context;
import android.os.Debug;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.IOUtil;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.base.stat.StatsUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MemoryUtil {

    public static void logMemory(String msg) {
        logMemory(msg,false);
    }
    public static void logMemory(String msg,boolean isReport) {
        Runtime runtime = Runtime.getRuntime();
        final long max = runtime.maxMemory();
        final long total = runtime.totalMemory();
        final long free = runtime.freeMemory();
        // Share of the maximum heap already claimed; e.g. total 480 MB of max 512 MB gives 0.9375,
        // above 0.9, so the figures are reported.
        float rate = (float) total / max;
        Logger2.debug("MemoryUtil", msg + ": maxMemory = " + max + ", totalMemory = " + total + ", freeMemory = " + free + ", freeMemoryUntilOOM = " + (max - total) + " rate： " + rate);

        if (rate > 0.9f || isReport) {
            StatsUtils.reportMemoryInfo(max,total,free,ActivityTracker.getInstance().getActivityCount(),msg);
        }
    }

    public static void setLastDumpTime(long time) {
        // Stores the given time under "sp_memory_dump", the key isDumpDue reads back.
        PreferenceUtil.putLong("sp_memory_dump", time);
    }

    public static boolean isDumpDue() {
        long lastDumpTime = PreferenceUtil.getLong("sp_memory_dump");
        long now = ServerTimeUtil.getServerTime();
        return lastDumpTime > now;
    }

    /**
     * 导出堆内存快照
     */
    public static boolean dumpHprof(Context context) {
        try {
            File directory = context.getExternalFilesDir(null);
            // getExternalFilesDir returns null when shared storage is unavailable, and then no
            // dump is written.
            if (directory == null) {
                Logger2.error("CrashHandler", "externalFilesDir == null");
                return false;
            }
            File dir = new File(directory, "oom");
            if (!dir.exists() && !dir.mkdirs()) {
                return false;
            }
            // Earlier dumps are deleted first, so the folder holds only the newest file.
            IOUtil.deleteChildren(dir);
            // The file is named after the local time to the second.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA);
            String timestamp = formatter.format(new Date());
            String fileName = timestamp + ".hprof";
            File file = new File(dir, fileName);
            file.createNewFile();
            // Blocks while the heap is written; an IOException here or in file creation returns
            // false with no toast.
            Debug.dumpHprofData(file.getAbsolutePath());
            ToastUtil.showShortToast("已经导出性能日志");
            return true;
        } catch (IOException e) {
            Logger2.error("MemoryUtil", "dumpHprofData exception");
            return false;
        }
    }

}
