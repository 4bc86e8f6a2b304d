/*
 * Replaces the process default uncaught-exception handler with one that writes each crash's thread
 * and stack trace to a dated file under the external files dir. It also trims older crash logs
 * and, if enabled, dumps the heap when an OutOfMemoryError is in the cause chain. install must run
 * before the hprof switches work, because they use preferences opened there and do nothing while
 * prefs is null. Logging happens on a new thread, and the previous default handler receives the
 * crash afterwards from a finally block.
 */
package com.lanrera.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Debug;

import com.lanrera.android.log.Logger2;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 捕获未处理的异常并记录崩溃日志。
 * <p>
 * 如果{@link #enableHprofDump()}启用了hprof文件dump，那么在OOM时还会
 * 将堆内存信息写入文件。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Static so the hprof switches work without an instance. It is set by install and read by
     * every CrashHandler.
     */
    private static SharedPreferences prefs;

    public static void install(Context context) {
        prefs = context.getSharedPreferences("CrashHandler", Context.MODE_PRIVATE);

        // The previous handler is kept so the crash still reaches it after logging.
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        CrashHandler crashHandler = new CrashHandler(context, defaultHandler);
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    public static void enableHprofDump() {
        if (prefs == null) {
            return;
        }
        prefs.edit().putBoolean("dump_hprof_data", true).apply();
    }

    public static void disableHprofDump() {
        if (prefs == null) {
            return;
        }
        prefs.edit().putBoolean("dump_hprof_data", false).apply();
    }

    public static boolean isHprofDumpEnabled() {
        return prefs != null && prefs.getBoolean("dump_hprof_data", false);
    }

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler(Context context, Thread.UncaughtExceptionHandler defaultHandler) {
        this.context = context;
        this.defaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable throwable) {
        //另启线程保存日志，最后交给原来的处理器
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    saveCrashLog(thread, throwable);
                    dumpOnOom(throwable);
                } finally {
                    //让系统自己处理
                    defaultHandler.uncaughtException(thread, throwable);
                }
            }
        }).start();
    }

    private void saveCrashLog(Thread thread, Throwable exception) {
        FileOutputStream fos = null;
        PrintWriter pw = null;

        // Any exception while logging is caught here, so a failed write still falls through to the
        // finally that hands the crash on.
        try {
            File externalFilesDir = context.getExternalFilesDir(null);
            if (externalFilesDir == null) {
                Logger2.error("CrashHandler", "externalFilesDir == null");
                return;
            }

            File dir = new File(externalFilesDir, "crash");
            if (!dir.exists()) {
                boolean isSuccess = dir.mkdirs();
                if (!isSuccess) {
                    return;
                }
            }

            File[] files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.isFile();
                }
            });
            if (files == null) {
                return;
            }

            // Arrays.asList is backed by the array, so sorting it puts the files in newest-first
            // order by lastModified.
            List<File> fles = Arrays.asList(files);
            Collections.sort(fles, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    return compareByModified(o1, o2);
                }

                private int compareByModified(File f1, File f2) {
                    Long mod1 = f1.lastModified();
                    Long mod2 = f2.lastModified();
                    return mod2.compareTo(mod1);
                }
            });

            //保留最近的2M日志，其他删除
            final int limitSize = 2 * 1024 * 1024;
            // The running total includes files already deleted, so once it passes the limit every
            // older file is removed. Example: newest-first sizes of 1.5 MB, 0.8 MB and 0.3 MB give
            // totals of 1.5, 2.3 and 2.6 MB, so only the first is kept.
            long saveSize = 0;
            for (File fle : fles) {
                saveSize += fle.length();
                if (saveSize > limitSize) {
                    //删除文件
                    fle.delete();
                }
            }

            // There is one file per day. Crashes on the same date append to the same yyyyMMdd.txt,
            // and createNewFile has no effect if the file already exists.
            String date = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
            String fileName = date + ".txt";
            File crashLogFile = new File(dir, fileName);
            crashLogFile.createNewFile();

            fos = new FileOutputStream(crashLogFile, true);
            pw = new PrintWriter(fos);

            String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date());
            String desc = "thread = " + thread;
            String version = PackageUtil.getVersionName(context, context.getPackageName());
            // The header line has the form MM-dd HH:mm:ss.SSS/versionName: thread = <thread>, and
            // the stack trace follows it.
            pw.write(String.format(Locale.CHINA, "%s/%s: %s%n", time, version, desc));
            exception.printStackTrace(pw);
            pw.flush();
        } catch (Exception ignored) {
            //对于发生未处理异常的程序，不再进行处理
        } finally {
            //输出流随用随关
            IOUtil.closeQuietly(pw);
            IOUtil.closeQuietly(fos);
        }
    }

    private void dumpOnOom(Throwable e) {
        if (!isHprofDumpEnabled()) {
            return;
        }

        // Walks the cause chain so an OutOfMemoryError wrapped in another exception also triggers
        // a dump, and dumps at most once per crash.
        while (e != null) {
            if (e instanceof OutOfMemoryError) {
                dumpHprof();
                break;
            }
            e = e.getCause();
        }
    }

    /**
     * Returns true only when dumpHprofData completes. An IOException from it or from creating the
     * file yields false, and dumpOnOom ignores the result.
     */
    private boolean dumpHprof() {
        try {
            File externalFilesDir = context.getExternalFilesDir(null);
            if (externalFilesDir == null) {
                Logger2.error("CrashHandler", "externalFilesDir == null");
                return false;
            }

            File dir = new File(externalFilesDir, "oom");
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    return false;
                }
            }

            IOUtil.deleteChildren(dir);

            // Including the time of day keeps names distinct for several dumps on one date.
            String date = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date());
            String fileName = date + ".hprof";
            File hprofFile = new File(dir, fileName);
            hprofFile.createNewFile();
            Debug.dumpHprofData(hprofFile.getAbsolutePath());
            return true;
        } catch (IOException ignored) {
        }

        return false;
    }

}
