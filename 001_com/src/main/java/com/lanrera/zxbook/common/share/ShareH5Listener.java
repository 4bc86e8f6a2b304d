/*
 * Receives share requests that arrive from a web page, parsed into ShareInfoH5.
 */
package com.lanrera.zxbook.common.share;

public interface ShareH5Listener {
    void onShare(ShareInfoH5 infoH5);
}
