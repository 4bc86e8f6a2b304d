/*
 * Declares an update service: initialise it with an application and UpdateConfig, check for
 * updates manually or automatically, download with progress callbacks, then install.
 */
package com.lanrera.android.update;

import android.app.Application;
import android.support.annotation.Keep;

@Keep
public interface IUpdate {
    /**
     * @param application  application
     * @param updateConfig 配置
     */
    void init(Application application, UpdateConfig updateConfig);

    void checkUpdate(boolean isManual);

    void download(ZxDownloadListener listener);

    void install();
}
