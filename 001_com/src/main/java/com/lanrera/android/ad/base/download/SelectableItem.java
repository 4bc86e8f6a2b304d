package com.lanrera.android.ad.base.download;

import android.support.annotation.Keep;

/**
 * 安装包信息
 */
@Keep
public class SelectableItem {
    /**
     * packageName names the apk file and drives the installed check in DownloadTask. downloadUrl
     * is the request source.
     */
    public String packageName;
    public String downloadUrl;
    public long verCode;

    /**
     * Leaves every field null or 0.
     */
    public SelectableItem(){}

    public SelectableItem(String packageName, String downloadUrl, long verCode) {
        this.packageName = packageName;
        this.downloadUrl = downloadUrl;
        this.verCode = verCode;
    }

    @Override
    public String toString() {
        return "SelectableItem{" +
                "packageName='" + packageName + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", verCode=" + verCode +
                '}';
    }
}
