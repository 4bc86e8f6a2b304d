// Stand-in for Bugly's upgrade description (com.tencent.bugly.beta.UpgradeInfo).
package com.tencent.bugly.beta;

public class UpgradeInfo {
    public String id;
    public String title;
    public String newFeature;
    public String apkUrl;
    public String apkMd5;
    public long fileSize;
    public int upgradeType;
    public int popTimes;
}
