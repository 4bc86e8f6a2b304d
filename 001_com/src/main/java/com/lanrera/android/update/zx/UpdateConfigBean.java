package com.lanrera.android.update.zx;

import com.lanrera.network.ServiceBean;

/** The value of /system/apkVersion/get: the newest published APK. */
@ServiceBean
public class UpdateConfigBean {
    public String id;
    public int versionCode;
    public String title;
    public String newFeature;
    public String apkUrl;
    public String md5;
    public long fileSize;
    /** 1 optional, 2 forced. */
    public int updateType;
    /** How often a day the dialog may pop up. */
    public int popTimes;
}
