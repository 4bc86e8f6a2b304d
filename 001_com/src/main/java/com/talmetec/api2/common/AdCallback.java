/*
 * Callback contract for own-server ads: only onError must be implemented. The defaults allow
 * exposure, clicks, downloads and installs, and ignore reports and download errors.
 */
package com.talmetec.api2.common;

import com.talmetec.api2.model.AdError2;

/**
 * What every own-server ad caller is asked or told.
 */
public interface AdCallback {
    void onError(AdError2 error);

    default boolean isExposeAllowed() {
        return true;
    }

    default boolean isClickAllowed() {
        return true;
    }

    default void onReport(AdError2 error) {
    }

    default void onDownloadError(AdError2 error) {
    }

    default boolean canDownload() {
        return true;
    }

    default boolean canInstall() {
        return true;
    }
}
