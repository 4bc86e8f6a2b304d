/*
 * Receives the outcome of each share started through ShareManager, together with the ShareInfo
 * that was shared.
 */
package com.lanrera.zxbook.common.share;

/**
 * 分享回调
 */

public interface ShareActionListener {
    void onComplete(ShareInfo shareInfo);

    void onError(ShareInfo shareInfo, Throwable throwable);

    void onCancel(ShareInfo shareInfo);
}
