/*
 * Contract for an update backend: init with a config, then check for updates, download and
 * release.
 */
package com.lanrera.android.update;

import android.app.Application;

public interface UpdateDelegate {

    void init(Application application, UpdateConfig config);

    void checkUpdate(boolean isManual);

    void release();

    void download(UpgradeProgressListener listener);
}
