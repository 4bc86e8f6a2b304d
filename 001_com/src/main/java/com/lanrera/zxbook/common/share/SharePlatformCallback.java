/*
 * Told which platform the user picked in ShareDialog.
 */
package com.lanrera.zxbook.common.share;

public interface SharePlatformCallback {
    void onPlatformSelected(SharePlatform sharePlatform);
}
