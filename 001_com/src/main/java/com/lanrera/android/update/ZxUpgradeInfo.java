/*
 * Turns an update offer from either an UpdateConfigBean or a Bugly UpgradeInfo into one set of
 * public fields through a shared private constructor. EMPTY is a single instance whose fields keep
 * their defaults, and isEmpty tests identity. So another instance with null fields does not count
 * as empty.
 */
package com.lanrera.android.update;

import com.lanrera.android.update.zx.UpdateConfigBean;
import com.tencent.bugly.beta.UpgradeInfo;

/** One offered update, from the own server or from Bugly. EMPTY means "no update". */
public class ZxUpgradeInfo {
    public static final ZxUpgradeInfo EMPTY = new ZxUpgradeInfo();

    public String id;
    public String title;
    public String newFeature;
    public String apkUrl;
    public String md5;
    public long fileSize;
    public int upgradeType;
    public int popTimes;

    private ZxUpgradeInfo() {
    }

    public ZxUpgradeInfo(UpdateConfigBean bean) {
        // The bean's updateType lands in upgradeType. A null bean throws NullPointerException
        // here.
        this(bean.id, bean.title, bean.newFeature, bean.apkUrl, bean.md5, bean.fileSize, bean.updateType, bean.popTimes);
    }

    public ZxUpgradeInfo(UpgradeInfo info) {
        // Bugly's apkMd5 becomes md5, which getMd5 returns.
        this(info.id, info.title, info.newFeature, info.apkUrl, info.apkMd5, info.fileSize, info.upgradeType, info.popTimes);
    }

    private ZxUpgradeInfo(String id, String title, String newFeature, String apkUrl, String md5, long fileSize, int upgradeType, int popTimes) {
        this.id = id;
        this.title = title;
        this.newFeature = newFeature;
        this.apkUrl = apkUrl;
        this.md5 = md5;
        this.fileSize = fileSize;
        this.upgradeType = upgradeType;
        this.popTimes = popTimes;
    }

    public String getUrl() {
        return apkUrl;
    }

    public String getMd5() {
        return md5;
    }

    public String getTitle() {
        return title;
    }

    public String getNewFeature() {
        return newFeature;
    }

    public int getUpdateType() {
        return upgradeType;
    }

    public boolean isForce() {
        // Only type 2 counts as forced; 1 or any other value is treated as optional.
        return upgradeType == 2;
    }

    public boolean isEmpty() {
        // Reference comparison, so only the shared EMPTY constant returns true.
        return this == EMPTY;
    }
}
