/*
 * Callbacks a bound ad uses to report that it was shown and that it was clicked.
 */
package com.talmetec.api2.ad;

import com.talmetec.api2.common.AdCallback;

public interface AdEventListener extends AdCallback {
    void onAdExposure();

    void onAdClick();
}
