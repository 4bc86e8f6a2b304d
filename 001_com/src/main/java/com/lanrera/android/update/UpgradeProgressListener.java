/*
 * Download callbacks for start, a progress value, finish with info and path, and failure.
 */
package com.lanrera.android.update;

public interface UpgradeProgressListener {
    void onStart();

    void onFinished(ZxUpgradeInfo info, String path);

    void onProgress(int progress);

    void onFailed();

}
