package com.lanrera.zxbook.reader.font;

/**
 * Progress of a font download, keyed by the font's download url.
 */
public interface FontDownloadCallback {
    void onDownloadProgress(String url, int progress);

    void onDownloadSuccess(String url, Font font);

    void onDownloadFailed(String url);
}
