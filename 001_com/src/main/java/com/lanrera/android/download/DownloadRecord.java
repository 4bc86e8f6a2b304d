/*
 * Mutable holder for one download: its url, target path, size, thread count, status, a mobile-data
 * flag and a list of parts, each with start, end, progress and error values. DownloadManager2
 * creates a record from a url, a thread count and a path. SqliteRecordStore saves records and
 * loads them back, turning the parts list into text.
 */
package com.lanrera.android.download;

import java.util.List;

public class DownloadRecord {
    private String url;
    private String path;
    private long size;
    /**
     * For a new download this comes from the manager's maxThreads, so it is 5 unless the builder
     * was given a positive value.
     */
    private int threads;
    /**
     * May stay null; the store reads empty stored parts text back as null rather than as an empty
     * list.
     */
    private List<Part> parts;
    private int status;
    private boolean enableMobile;

    public boolean isEnableMobile() {
        return enableMobile;
    }

    public void setEnableMobile(boolean enableMobile) {
        this.enableMobile = enableMobile;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getThreads() {
        return threads;
    }

    public void setThreads(int threads) {
        this.threads = threads;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<Part> getParts() {
        return parts;
    }

    public void setParts(List<Part> parts) {
        this.parts = parts;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Used by the manager's debug logging of the loaded records.
     */
    @Override
    public String toString() {
        return "DownloadRecord{" +
                ", mUrl='" + url + '\'' +
                ", mPath='" + path + '\'' +
                ", mSize=" + size +
                ", mThreads=" + threads +
                ", mParts=" + parts +
                ", mStatus=" + status +
                ", mEnableMobile=" + enableMobile +
                '}';
    }

    /**
     * One entry of the parts list. The store writes it as four comma-separated numbers in field
     * order, and its error value starts at 0.
     */
    public static class Part {
        private long start;
        private long end;
        private long progress;
        private int error = 0;

        public long getStart() {
            return start;
        }

        public void setStart(long start) {
            this.start = start;
        }

        public long getEnd() {
            return end;
        }

        public void setEnd(long end) {
            this.end = end;
        }

        public long getProgress() {
            return progress;
        }

        public void setProgress(long progress) {
            this.progress = progress;
        }

        public int getError() {
            return error;
        }

        public void setError(int error) {
            this.error = error;
        }

        @Override
        public String toString() {
            return "Part{" +
                    "mStart=" + start +
                    ", mEnd=" + end +
                    ", mProgress=" + progress +
                    ", mError=" + error +
                    '}';
        }
    }
}
