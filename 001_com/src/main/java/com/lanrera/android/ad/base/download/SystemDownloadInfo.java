/*
 * Plain mutable holder for one download's status, reason code, file path, title, progress, byte
 * counts and timestamp. Every field is public, and toString prints them all.
 */
package com.lanrera.android.ad.base.download;

public class SystemDownloadInfo {

    public int status;
    public int reason;
    public String path;
    public String title;
    public int progress;
    public long soFarBytes;
    public long totalBytes;
    public long timestamp;

    @Override
    public String toString() {
        return "SystemDownloadInfo{" +
                "status=" + status +
                ", reason=" + reason +
                ", path='" + path + '\'' +
                ", title='" + title + '\'' +
                ", progress=" + progress +
                ", soFarBytes=" + soFarBytes +
                ", totalBytes=" + totalBytes +
                ", timestamp=" + timestamp +
                '}';
    }
}
