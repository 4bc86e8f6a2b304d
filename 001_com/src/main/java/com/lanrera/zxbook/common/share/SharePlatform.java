/*
 * Lists the four platforms a ShareInfo can target.
 */
package com.lanrera.zxbook.common.share;

public enum SharePlatform {
    WECHAT, WECHAT_MOMENTS, QQ, QZONE
}
