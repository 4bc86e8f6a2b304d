/*
 * Runs one download record as a multi-part HTTP transfer and reports its state to listeners.
 * start() sets the status and queues the task on the executor. run() then fetches the size if it
 * is unknown, splits the file into byte ranges and queues one PartDownloader per range. Each part
 * writes into the shared file at its own offset and reports through the synchronized
 * onPartProgress and onPartError, which add up all parts, set the status and notify listeners. The
 * record is saved to the store as parts advance, and part threads read the volatile status and
 * startCount to stop on pause, cancel or a newer start.
 */
package com.lanrera.android.download;

import android.os.SystemClock;

import com.lanrera.android.log.Logger2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public class DownloadTask2 implements Runnable {

    /**
     * Guarded by locking the set itself; every notify method holds that lock while it calls the
     * listeners.
     */
    private final Set<DownloadListener2> listeners;
    private HttpFetcher httpClient;
    private Executor executor;
    /**
     * Shared with every part thread; parts update their own progress and error flags on it.
     */
    private DownloadRecord info;
    // 0 idle, 1 started, 2 in progress, 3 paused, 4 completed, 5 failed, 6 cancelled
    private volatile int status = 0;
    // Raised by each start, so part threads of an earlier start stop at their next chunk.
    private volatile int startCount = 0;
    /**
     * Whole-file percentage, 0 to 100, recomputed by onPartProgress from the sum of all part
     * progress.
     */
    private volatile int progress = 0;
    private RecordStore store;
    private NetworkPolicy condition;
    /**
     * Minimum time in milliseconds between time-triggered progress reports from one part thread.
     */
    private volatile long progressIntervalMs = 1000;
    /**
     * 1 << 20 is 1,048,576 bytes; a part reports again once more than this has been written since
     * its last byte-triggered report.
     */
    private volatile long progressStepBytes = 1 << 20;

    DownloadTask2(DownloadRecord info, HttpFetcher client, ExecutorService executor,
                  RecordStore store, NetworkPolicy condition) {
        this.info = info;
        this.httpClient = client;
        this.executor = executor;
        this.store = store;
        this.condition = condition;
        this.listeners = new HashSet<>();
    }

    public DownloadRecord getInfo() {
        return info;
    }

    void addListener(DownloadListener2 listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            this.listeners.add(listener);
        }
    }

    void addListeners(Collection<DownloadListener2> listeners) {
        if (listeners == null) {
            return;
        }
        synchronized (this.listeners) {
            this.listeners.addAll(listeners);
        }
    }

    /**
     * Returns the current listeners and empties the set, so this task's later events reach none of
     * them.
     */
    Set<DownloadListener2> takeListeners() {
        HashSet<DownloadListener2> set = new HashSet<>(listeners);
        synchronized (listeners) {
            listeners.clear();
        }
        return set;
    }

    /**
     * Callbacks run on the calling thread with the set locked, so addListener from another thread
     * waits until they return.
     */
    private void notifyStarted() {
        synchronized (listeners) {
            for (DownloadListener2 l : listeners) {
                l.onStart();
            }
        }
    }

    private void notifyProgress() {
        synchronized (listeners) {
            for (DownloadListener2 l : listeners) {
                l.onProgress(progress);
            }
        }
    }

    private void notifyPaused() {
        synchronized (listeners) {
            for (DownloadListener2 l : listeners) {
                l.onComplete();
            }
        }
    }

    private void notifyCompleted() {
        synchronized (listeners) {
            for (DownloadListener2 l : listeners) {
                l.onError(info.getPath());
            }
        }
    }

    private void notifyFailed() {
        synchronized (listeners) {
            for (DownloadListener2 l : listeners) {
                l.onPause();
            }
        }
    }

    private void notifyCancelled() {
        synchronized (listeners) {
            for (DownloadListener2 l : listeners) {
                l.onCancel();
            }
        }
    }

    /**
     * A completed task only replays the completion, onError(path), to listeners. A task that is
     * started or in progress is left alone so it never runs twice. Paused, failed or cancelled
     * tasks start again.
     */
    void start() {
        if (status == 4) {
            notifyCompleted();
            return;
        }
        if (status == 1 || status == 2) {
            Logger2.logWarn("start: status = " + status);
            return;
        }
        // Set before queueing, so a second start before run begins is turned away by the check
        // above.
        status = 1;
        startCount++;
        info.setEnableMobile(condition == null || condition.shouldPause());
        executor.execute(this);
        notifyStarted();
    }

    @Override
    public void run() {
        // Only failures of the size lookup end up here; each part's failure goes through
        // onPartError instead.
        try {
            download();
        } catch (IOException e) {
            Logger2.logError("run failed.", e);
            status = 5;
            notifyFailed();
        }
    }

    void pause() {
        // Part threads see status 3 at their next check and return, keeping their progress in the
        // record so a later start resumes from there.
        if (status != 1 && status != 2) {
            Logger2.logWarn("pause failed: status = " + status);
            return;
        }
        status = 3;
        notifyPaused();
    }

    /**
     * Allowed from every other status, completed included; the file and its stored record are both
     * removed.
     */
    void cancel() {
        if (status == 6) {
            Logger2.logWarn("cancel failed: status = " + status);
            return;
        }
        status = 6;
        deleteFile();
        notifyCancelled();
    }

    private void deleteFile() {
        String path = info.getPath();
        File file = new File(path);
        try {
            DownloadUtils.deleteFile(file);
        } catch (IOException e) {
            Logger2.logError("delete file failed", e);
        }
        // Part threads skip saveInfo while the status is 6, so this deleted record is not written
        // back when they stop.
        store.deleteRecord(info);
    }

    private void download() throws IOException {
        String url = info.getUrl();
        // A size of 0 means unknown; it is fetched once and kept in the record for later starts.
        if (info.getSize() == 0) {
            long size = fetchLength(url);
            if (size == -1) {
                Logger2.error("download", "fetch size error!");
                throw new IOException("fetch size error!");
            }
            Logger2.logDebug("size = " + size + ", url = " + url);
            info.setSize(size);
        }
        // On a first run the ranges are split; on a restart the parts keep their progress and only
        // their error flag is cleared, so failed parts retry.
        if (info.getParts() == null) {
            List<DownloadRecord.Part> parts = splitParts(info.getSize(), info.getThreads());
            Logger2.logDebug("parts = " + parts + ", url = " + url);
            info.setParts(parts);
        } else {
            for (DownloadRecord.Part part : info.getParts()) {
                part.setError(0);
            }
        }
        // Parts run on the executor on their own; this method returns without waiting for them.
        for (DownloadRecord.Part part : info.getParts()) {
            PartDownloader downloader = new PartDownloader(url, part);
            executor.execute(downloader);
        }
        // Saves the size and the split just made, so a later start resumes with the same ranges.
        saveInfo();
    }

    /**
     * Synchronized on the task, so saves from several part threads and the progress and error
     * handlers run one at a time.
     */
    private synchronized void saveInfo() {
        store.saveRecord(info);
    }

    private long fetchLength(String url) throws IOException {
        // Tries a HEAD request first and falls back to a one-range GET when that yields no length.
        long size = fetchLengthByHead(url);
        if (size == -1) {
            size = fetchLengthByRange(url);
        }
        return size;
    }

    private long fetchLengthByHead(String urlStr) throws IOException {
        HttpFetcher.HttpResponse response = httpClient.open(urlStr, "HEAD", null);
        // Only a 200 with Content-Length counts; every other answer gives -1 and triggers the
        // fallback.
        if (response.getStatusCode() == 200 && response.getHeader("Content-Length") != null) {
            return Long.parseLong(response.getHeader("Content-Length"));
        }
        return -1;
    }

    /**
     * Asks for the first two bytes only. A 206 response carries the total after the slash, e.g.
     * "bytes 0-1/5000" gives 5000. A 200 response means the range was ignored, so Content-Length
     * is the full size; a 200 without it, e.g. a chunked body, gives -1 like any other code.
     */
    private long fetchLengthByRange(String urlStr) throws IOException {
        Map<String, String> headers = new HashMap<>();
        headers.put("Range", "bytes=0-1");
        HttpFetcher.HttpResponse response = httpClient.open(urlStr, "GET", headers);
        if (response.getStatusCode() == 206) {
            String range = response.getHeader("Content-Range");
            int index = range.lastIndexOf('/');
            return Long.parseLong(range.substring(index + 1));
        } else if (response.getStatusCode() == 200 && response.getHeader("Content-Length") != null) {
            return Long.parseLong(response.getHeader("Content-Length"));
        } else {
            return -1;
        }
    }

    /**
     * Cuts the file into inclusive ranges of size / count + 1 bytes, the last one shorter; size 10
     * and count 3 give [0,3], [4,7], [8,9].
     */
    private List<DownloadRecord.Part> splitParts(long size, int count) {
        List<DownloadRecord.Part> parts = new ArrayList<>();
        // An unknown or empty size yields one Part with default bounds, downloaded as a single
        // stream.
        if (size <= 0) {
            parts.add(new DownloadRecord.Part());
            return parts;
        }
        long start = -1;
        // Ends once a range reaches the last byte, size - 1; with count above size each range is
        // one byte, so size parts are made.
        while (start < size - 1) {
            long remain = size / count;
            long end = Math.min(start + 1 + remain, size - 1);
            DownloadRecord.Part info = new DownloadRecord.Part();
            info.setStart(start + 1);
            info.setEnd(end);
            start = end;
            parts.add(info);
        }
        return parts;
    }

    /**
     * Recomputes the whole task state from all parts on each call rather than from the part passed
     * in.
     */
    private synchronized void onPartProgress(DownloadRecord.Part part) {
        Logger2.logDebug("onProgress: part = " + part);
        long total = info.getSize();
        long progress = 0;
        boolean error = false;
        boolean allComplete = true;
        for (DownloadRecord.Part p : info.getParts()) {
            progress += p.getProgress();
            if (p.getError() != 0) {
                error = true;
            }
            // A part is done when its progress equals its inclusive length end - start + 1, e.g.
            // start 0 and end 3 need progress 4, or when it has failed.
            boolean complete = p.getEnd() - p.getStart() == p.getProgress() - 1 || p.getError() != 0;
            if (!complete) {
                allComplete = false;
            }
        }
        if (total == 0) {
            this.progress = 0;
        } else {
            // Integer division rounds down; 512 of 2048 bytes gives 25.
            this.progress = (int) (progress * 100 / total);
        }
        Logger2.logDebug("total = " + total + ", progress = " + progress + ", mProgress = " +
                this.progress + ", error = " + error + ", allComplete = " + allComplete);
        // The status guards send completion and failure only once, while plain progress is
        // reported on every call.
        if (this.progress == 100) {
            if (status != 4) {
                status = 4;
                notifyCompleted();
            }
        } else if (allComplete && error) {
            if (status != 5) {
                status = 5;
                notifyFailed();
            }
        } else {
            status = 2;
            notifyProgress();
        }
    }

    /**
     * The task fails here once every other part has failed or finished. Otherwise onPartProgress
     * reports failure once the remaining parts end.
     */
    private synchronized void onPartError(DownloadRecord.Part part, Exception e) {
        Logger2.logError("onError: part = " + part, e);
        boolean allComplete = true;
        part.setError(1);
        for (DownloadRecord.Part p : info.getParts()) {
            if (p.getError() == 0 && p.getEnd() - p.getStart() != p.getProgress() - 1) {
                allComplete = false;
                break;
            }
        }
        if (allComplete) {
            status = 5;
            notifyFailed();
        }
    }

    /**
     * Downloads one byte range of the record on an executor thread and writes it into the shared
     * file.
     */
    private class PartDownloader implements Runnable {

        private String url;
        private DownloadRecord.Part part;
        /**
         * Captures the start count when the part is queued; a later start raises the shared count
         * and this part stops at its next chunk.
         */
        private final int started = startCount;
        /**
         * Both markers start at 0 and each moves only on its own branch of throttleProgress.
         */
        private long lastSavedBytes;
        private long lastUpdateTime;

        PartDownloader(String url, DownloadRecord.Part part) {
            this.url = url;
            this.part = part;
        }

        @Override
        public void run() {
            HttpFetcher.HttpResponse response = null;
            InputStream is = null;
            RandomAccessFile raf = null;
            // Resumes after the bytes already written for this part.
            long start = part.getStart() + part.getProgress();
            long end = part.getEnd();
            // The range is already fully written, so it only reports, which lets the task reach
            // completion on a restart.
            if (start > end) {
                onPartProgress(part);
                return;
            }
            try {
                // An end of 0 leaves the range open, e.g. "bytes=500-", asking for everything from
                // the offset on.
                String rangeValue = String.format(Locale.CHINESE, "bytes=%s-%s",
                        String.valueOf(start), end == 0 ? "" : String.valueOf(end));
                Map<String, String> headers = new HashMap<>();
                headers.put("Range", rangeValue);
                response = httpClient.open(url, "GET", headers);
                int code = response.getStatusCode();
                // A non-206 answer is accepted only for the part with start and end both 0, the
                // whole-body part; any other part needs the exact range it asked for.
                if (code != 206 && (part.getStart() > 0 || part.getEnd() > 0)) {
                    response.close();
                    throw new DownloadException("code = " + code);
                }
                // The status is checked again after the request, since a pause or cancel may have
                // come during it.
                if (status == 3) {
                    Logger2.logDebug("download pause: part = " + part);
                    return;
                }
                if (status == 6) {
                    Logger2.logDebug("download cancel: part = " + part);
                    return;
                }
                is = response.getStream();
                long offset = part.getStart() + part.getProgress();
                String path = info.getPath();
                File file = new File(path);
                // Mode "rws" makes each write reach storage, content and metadata, before write
                // returns.
                raf = new RandomAccessFile(file, "rws");
                raf.seek(offset);
                byte[] buffer = new byte[4096];
                int len = 0;
                Logger2.logDebug("download start: part = " + part);
                while ((len = is.read(buffer)) != -1) {
                    if (started != startCount) {
                        return;
                    }
                    raf.write(buffer, 0, len);
                    // Progress grows only after the bytes are written, so a resume never skips
                    // unwritten data.
                    long writeLength = part.getProgress() + len;
                    part.setProgress(writeLength);
                    if (status == 3) {
                        Logger2.logDebug("download pause: part = " + part);
                        return;
                    }
                    if (status == 6) {
                        Logger2.logDebug("download cancel: part = " + part);
                        return;
                    }
                    throttleProgress(writeLength);
                }
                // End of stream: a final report, which may complete or fail the whole task.
                onPartProgress(part);
            } catch (Exception e) {
                // Any exception, including the status check above and I/O errors, marks this part
                // failed.
                onPartError(part, e);
            } finally {
                DownloadUtils.closeQuietly(is);
                DownloadUtils.closeQuietly(raf);
                // Cancel has already deleted the record, so saving here would store it again.
                if (status != 6) {
                    saveInfo();
                }
            }
        }

        /**
         * Saves and reports when more than progressIntervalMs has passed since the last
         * time-triggered report, or else when more than progressStepBytes were written since the
         * last byte-triggered one.
         */
        private void throttleProgress(long writeLength) {
            long now = SystemClock.elapsedRealtime();
            if (now - lastUpdateTime > progressIntervalMs) {
                saveInfo();
                lastUpdateTime = now;
                onPartProgress(part);
            } else if (writeLength - lastSavedBytes > progressStepBytes) {
                saveInfo();
                lastSavedBytes = writeLength;
                onPartProgress(part);
            }
        }
    }
}
