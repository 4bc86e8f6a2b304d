/*
 * Buffers log records on a private HandlerThread and appends them in batches to a text file per
 * day. println hands each record to that thread, where enqueue and tryFlush either write the batch
 * at once or schedule a delayed flush on the same thread for a batch that does not fill. The
 * directory defaults to "logs" under the app's external files dir, and old files are trimmed by
 * total size. archiveLogs posts a task to the same thread that zips the directory and blocks the
 * caller until the zip is ready.
 */
package com.lanrera.android.log;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileLogSink implements LogSink {

    /**
     * 20 << 20 is 20,971,520 bytes, the total kept by trimOldLogs, newest files first.
     */
    private long maxLogBytes = 20 << 20;
    private int maxPendingCount = 10;
    private long flushDelayMs = 10 * 1000;
    /**
     * pid and tid are read lazily in writeRecords; 0 means not read yet.
     */
    private int pid;
    private int tid;
    private String packageName;
    private Context context;
    private File logDir;
    /**
     * Created on first use and swapped for a new list each time a batch is written.
     */
    private LinkedList<LogRecord> pending;
    /**
     * The delayed flush for the current batch, cancelled when the batch is written early.
     */
    private DelayedFlushTask flushTask;
    private SimpleDateFormat dateFormat;
    private Handler handler;

    /**
     * Every write, flush and archive runs on this one thread in the order posted.
     */
    public FileLogSink(Context context) {
        this.context = context;
        HandlerThread ht = new HandlerThread("FileLogHandler");
        ht.start();
        this.handler = new Handler(ht.getLooper());
    }

    public synchronized void setLogDir(File dir) {
        this.logDir = dir;
    }

    @Override
    public void println(int priority, String tag, String message, Throwable t) {
        final LogRecord record = new LogRecord(priority, tag, message, t);
        handler.post(new Runnable() {
            @Override
            public void run() {
                enqueue(record);
            }
        });
    }

    private synchronized void enqueue(LogRecord record) {
        if (pending == null) {
            pending = new LinkedList<>();
        }
        pending.add(record);
        // Records at ERROR or above force the whole batch out at once.
        tryFlush(record.priority >= Log.ERROR);
    }

    /**
     * Writes the batch when forced, when it holds maxPendingCount records, or when its oldest is
     * flushDelayMs old; otherwise the first record of a batch schedules a flush 10 s later, so
     * three DEBUG records in quick succession are written by that delayed task.
     */
    private synchronized void tryFlush(boolean force) {
        List<LogRecord> records = null;
        int count = pending.size();
        if (count == 0) {
            return;
        } else if (force
                || count >= maxPendingCount
                || System.currentTimeMillis() - pending.get(0).timestamp >= flushDelayMs) {
            records = pending;
            pending = new LinkedList<>();
            if (flushTask != null) {
                flushTask.cancel();
            }
        } else if (count == 1) {
            flushTask = new DelayedFlushTask();
            handler.postDelayed(flushTask, flushDelayMs);
        }
        // records stays null when the batch waits, and writeRecords then does nothing.
        writeRecords(records);
    }

    /**
     * Reached only from the handler thread, so the tid written in each line is that thread's id.
     */
    private synchronized void writeRecords(List<LogRecord> records) {
        if (records == null) {
            return;
        }
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.CHINA);
        }
        if (pid == 0) {
            pid = android.os.Process.myPid();
        }
        if (tid == 0) {
            tid = android.os.Process.myTid();
        }
        if (packageName == null) {
            packageName = context.getPackageName();
        }
        // The default directory is chosen and trimmed once; a directory given through setLogDir is
        // never trimmed here.
        if (logDir == null) {
            File extDir = context.getExternalFilesDir(null);
            if (extDir == null) {
                Log.e("FileLogHandler", "externalFilesDir == null");
                // Without external storage this batch is lost, since it was already taken out of
                // pending.
                return;
            }
            logDir = new File(extDir, "logs");
            trimOldLogs();
        }
        if (!logDir.exists()) {
            if (!logDir.mkdirs()) {
                return;
            }
        }
        // The file name comes from the date at write time, not from the records' timestamps.
        SimpleDateFormat sdfFileName = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        String fileName = sdfFileName.format(new Date()) + ".txt";
        File logFile = new File(logDir, fileName);
        PrintWriter pw = null;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(logFile, true);
            pw = new PrintWriter(out);
            for (LogRecord r : records) {
                String timeStr = dateFormat.format(new Date(r.timestamp));
                String level = r.getLevelName();
                String tag = r.tag;
                String message = r.message;
                // Each line has time, pid-tid, package name, level and tag before the message,
                // followed by any stack trace.
                pw.write(String.format(Locale.CHINA,
                        "%s %s-%s/%s %s/%s: %s%n",
                        timeStr, pid, tid, packageName, level, tag, message));
                if (r.throwable != null) {
                    r.throwable.printStackTrace(pw);
                }
            }
            pw.flush();
        } catch (Exception e) {
            Log.e("FileLogHandler", "write: ", e);
        } finally {
            closeQuietly(out);
            closeQuietly(pw);
        }
    }

    /**
     * Keeps the newest files up to maxLogBytes in total; with 8, 9 and 5 MiB files, newest first,
     * the sums 8, 17 and 22 delete the third.
     */
    private void trimOldLogs() {
        if (logDir == null || !logDir.exists()) {
            return;
        }
        File[] files = logDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isFile();
            }
        });
        if (files == null) {
            return;
        }
        List<File> fileList = Arrays.asList(files);
        Collections.sort(fileList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareFiles(((File) o1), ((File) o2));
            }

            public int compareFiles(File lhs, File rhs) {
                Long t1 = lhs.lastModified();
                Long t2 = rhs.lastModified();
                // Compares in reverse, so the list is sorted newest first.
                return t2.compareTo(t1);
            }
        });

        long totalSize = 0;
        for (File f : fileList) {
            totalSize += f.length();
            // The sum keeps growing after a delete, so once the cap is passed that file and every
            // older one are removed.
            if (totalSize > maxLogBytes) {
                f.delete();
            }
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            // ignored
        }
    }

    /**
     * Blocks the caller until the archive task has run on the handler thread, after every task
     * posted before it.
     */
    public File archiveLogs() throws ExecutionException, InterruptedException {
        ArchiveTask task = new ArchiveTask();
        handler.post(task);
        return task.await();
    }

    @Override
    public void setEnabled(boolean enabled) {
    }

    private class DelayedFlushTask implements Runnable {

        /**
         * Read and written only under lock, so cancel and run cannot interleave.
         */
        private boolean cancelled;
        private final Object lock = new Object();

        @Override
        public void run() {
            synchronized (lock) {
                if (cancelled) {
                    return;
                }
                // Passes no force, so a batch that is still younger than the delay and smaller
                // than the maximum schedules a new delayed flush instead of writing.
                tryFlush(false);
            }
        }

        void cancel() {
            synchronized (lock) {
                cancelled = true;
            }
        }
    }

    /**
     * Runs the archive on the handler thread and acts as a Future whose result callers wait for.
     */
    class ArchiveTask implements Runnable, Future {

        private boolean done = false;
        private Exception error;
        private File archiveFile;

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public final boolean isCancelled() {
            return false;
        }

        @Override
        public final synchronized boolean isDone() {
            return done || error != null || isCancelled();
        }

        @Override
        public Object get() throws InterruptedException, ExecutionException {
            return await();
        }

        @Override
        public Object get(long timeout, TimeUnit unit)
                throws InterruptedException, ExecutionException, TimeoutException {
            return awaitTimeout(timeout, unit);
        }

        /**
         * Waits with no limit, so a TimeoutException cannot occur here.
         */
        public File await() throws InterruptedException, ExecutionException {
            try {
                return awaitResult(null);
            } catch (TimeoutException e) {
                throw new AssertionError(e);
            }
        }

        public File awaitTimeout(long timeout, TimeUnit unit)
                throws InterruptedException, ExecutionException, TimeoutException {
            // Converts the limit to milliseconds, e.g. 2 seconds become 2000.
            return awaitResult(TimeUnit.MILLISECONDS.convert(timeout, unit));
        }

        /**
         * A null limit waits until done or failed; a positive one waits at most that long; zero or
         * less does not wait and throws TimeoutException if no result is there yet.
         */
        private synchronized File awaitResult(Long timeoutMillis)
                throws InterruptedException, ExecutionException, TimeoutException {
            if (error != null) {
                throw new ExecutionException(error);
            } else if (done) {
                return archiveFile;
            }
            if (timeoutMillis == null) {
                while (!done && error == null) {
                    // The loop waits again after a wake-up that brought no result.
                    wait(0L);
                }
            } else if (timeoutMillis > 0L) {
                long start = System.nanoTime();
                long remaining = timeoutMillis;
                while (!done && error == null && remaining > 0L) {
                    wait(remaining);
                    // Recomputed from the start time, so several wake-ups never stretch the total
                    // wait past the limit.
                    remaining = timeoutMillis - TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
                }
            }
            if (error != null) {
                throw new ExecutionException(error);
            }
            if (!done) {
                throw new TimeoutException();
            }
            return archiveFile;
        }

        private synchronized void fail(Exception result) {
            this.error = result;
            notifyAll();
        }

        private synchronized void complete(File result) {
            this.done = true;
            this.archiveFile = result;
            notifyAll();
        }

        @Override
        public void run() {
            // logDir stays null until setLogDir or a first successful write sets it; the caller
            // then gets null, not an error.
            if (logDir == null) {
                Log.e("FileLogHandler", "mLogDir == null");
                complete(null);
                return;
            }
            if (!logDir.exists()) {
                if (!logDir.mkdirs()) {
                    complete(null);
                    return;
                }
            }
            // Trims first so the archive stays within the size cap.
            trimOldLogs();
            try {
                File result = zipDirectory(logDir);
                complete(result);
            } catch (Exception e) {
                fail(e);
            }
        }

        private File zipDirectory(File dir) throws IOException {
            File[] files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isFile();
                }
            });
            if (files == null) {
                return null;
            }
            FileOutputStream fileOut = null;
            ZipOutputStream zipOut = null;
            try {
                // The zip sits next to the directory, e.g. "logs.zip" beside "logs", and replaces
                // the previous one.
                File zipFile = new File(dir.getParentFile(), dir.getName() + ".zip");
                if (zipFile.exists()) {
                    zipFile.delete();
                }
                zipFile.createNewFile();
                fileOut = new FileOutputStream(zipFile);
                zipOut = new ZipOutputStream(fileOut);
                for (File f : files) {
                    ZipEntry e = new ZipEntry(f.getName());
                    e.setSize(f.length());
                    zipOut.putNextEntry(e);
                    copyIntoZip(zipOut, f);
                }
                return zipFile;
            } finally {
                // Closing the zip stream writes its end records and closes the file stream under
                // it.
                closeQuietly(zipOut);
            }
        }

        private void copyIntoZip(ZipOutputStream zipOut, File file) throws IOException {
            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                byte[] buff = new byte[4096];
                int len;
                while ((len = in.read(buff)) != -1) {
                    zipOut.write(buff, 0, len);
                }
                zipOut.flush();
            } finally {
                closeQuietly(in);
            }
        }
    }
}
