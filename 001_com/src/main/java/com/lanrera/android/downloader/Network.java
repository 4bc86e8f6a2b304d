/*
 * Connectivity source the downloader queries for Wi-Fi or mobile state and subscribes to for
 * change notifications.
 */
package com.lanrera.android.downloader;

import android.support.annotation.Keep;

@Keep
public interface Network {

    @Keep
    interface OnChangedListener {
        void onChanged();
    }

    void addOnChangedListener(OnChangedListener listener);

    void removeOnChangedListener(OnChangedListener listener);

    boolean isWifiConnected();

    boolean isMobileConnected();

}
