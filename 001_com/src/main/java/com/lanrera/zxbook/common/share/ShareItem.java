/*
 * One entry in the share dialog, holding the target platform and the drawable shown for it.
 */
package com.lanrera.zxbook.common.share;

import com.lanrera.zxbook.base.arch.ArchItem;

public class ShareItem implements ArchItem {
    public SharePlatform platform;
    public int iconRes;

    public ShareItem(SharePlatform platform, int iconRes) {
        this.platform = platform;
        this.iconRes = iconRes;
    }
}
