/*
 * Puts Bugly and its Beta upgrade module behind one class, so callers reach initialisation,
 * upgrade checks, downloads, the upgrade dialog and APK install through a single type. All methods
 * but two are static one-line pass-throughs to the matching Bugly or Beta static with arguments
 * unchanged. The two instance methods, init with a BuglyStrategy and getTables, go through the
 * mBeta field instead. The lower block writes Beta's public static settings, which are global
 * state. setConfig fills several of them from an UpdateConfig, and each single setter overwrites
 * one field, so whichever call runs last decides the value.
 */
package com.lanrera.android.update.bugly;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;

import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;
import com.tencent.bugly.beta.upgrade.UpgradeListener;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;
import com.tencent.bugly.proguard.y;
import com.lanrera.android.update.UpdateConfig;

import java.io.File;
import java.util.Set;

@Keep
@SuppressWarnings({"SameReturnValue", "unused"})
public class BuglyWrapper {
    // Captured once when a wrapper is constructed; only the two instance methods read it, and the
    // static methods call Beta directly.
    Beta mBeta = Beta.getInstance();

    // The two Bugly.init overloads differ only in whether a BuglyStrategy is passed along.
    public static void init(Context context, String s, boolean b) {
        Bugly.init(context, s, b);
    }

    public static void init(Context context, String s, boolean b, BuglyStrategy buglyStrategy) {
        Bugly.init(context, s, b, buglyStrategy);
    }

    public static String getAppChannel() {
        return Bugly.getAppChannel();
    }

    public static void setIsDevelopmentDevice(Context context, boolean b) {
        Bugly.setIsDevelopmentDevice(context, b);
    }

    public static void setAppChannel(Context context, String s) {
        Bugly.setAppChannel(context, s);
    }

    public static void setUserId(Context context, String s) {
        Bugly.setUserId(context, s);
    }

    public static void setUserTag(Context context, int i) {
        Bugly.setUserTag(context, i);
    }

    public static void putUserData(Context context, String s, String s1) {
        Bugly.putUserData(context, s, s1);
    }

    public static Beta getInstance() {
        return Beta.getInstance();
    }

    public static void checkUpgrade() {
        Beta.checkUpgrade();
    }

    // Both flags go to Beta.checkUpgrade in the same order, unchanged.
    public static void checkUpgrade(boolean b, boolean b1) {
        Beta.checkUpgrade(b, b1);
    }

    public static UpgradeInfo getUpgradeInfo() {
        return Beta.getUpgradeInfo();
    }

    public static void init(Context context, boolean b) {
        Beta.init(context, b);
    }

    // Unlike the static init(Context, boolean), this needs a wrapper instance because it calls
    // through mBeta.
    public void init(Context context, boolean b, BuglyStrategy buglyStrategy) {
        mBeta.init(context, b, buglyStrategy);
    }

    public String[] getTables() {
        return mBeta.getTables();
    }

    public static void registerDownloadListener(DownloadListener downloadListener) {
        Beta.registerDownloadListener(downloadListener);
    }

    // Takes no argument, so it clears whatever listener registerDownloadListener last set rather
    // than a specific one.
    public static void unregisterDownloadListener() {
        Beta.unregisterDownloadListener();
    }

    public static DownloadTask startDownload() {
        return Beta.startDownload();
    }

    public static void cancelDownload() {
        Beta.cancelDownload();
    }

    public static DownloadTask getStrategyTask() {
        return Beta.getStrategyTask();
    }

    // All sixteen arguments, including the confirm and cancel Runnables, are forwarded in the
    // order received, so callers must match Beta's parameter order exactly.
    public static void showUpgradeDialog(String title, int newFeatureId, String newFeature, long deployTime, int screenType, int versionCode, String versionName, String url, long currentTime, String tips,
                                         String apkMd5, int expiration, DownloadListener downloadListener, Runnable res, Runnable onCancel, boolean isFromCanvas) {
        Beta.showUpgradeDialog(title, newFeatureId, newFeature, deployTime, screenType, versionCode, versionName, url, currentTime, tips, apkMd5, expiration, downloadListener, res, onCancel, isFromCanvas);
    }


    // Forwards twenty arguments positionally to Beta.onUpgradeReceived; swapping two same-typed
    // ones, such as the int or long fields, compiles but passes wrong values.
    public static void onUpgradeReceived(String title, int newFeatureId, String newFeature, long deployTime, int screenType, int versionCode, String versionName, String url, long currentTime, String tips,
                                         String apkMd5, int expiration, int upgradeType, long id, String signature, boolean isManual,
                                         boolean isSilence, int distinctId, String extInfo, long apkSize) {
        Beta.onUpgradeReceived(title, newFeatureId, newFeature, deployTime, screenType, versionCode, versionName, url, currentTime, tips, apkMd5, expiration, upgradeType, id, signature, isManual, isSilence, distinctId, extInfo, apkSize);
    }

    public static y getUpgradeStrategy() {
        return Beta.getUpgradeStrategy();
    }

    public static void installApk(File file) {
        Beta.installApk(file);
    }

    public static void saveInstallEvent(boolean isSuccess) {
        Beta.saveInstallEvent(isSuccess);
    }

    public static void unInit() {
        Beta.unInit();
    }

    //===========set property========
    public static void setConfig(UpdateConfig config) {
        // Automatic checking and hotfix are switched off whatever the config says; the remaining
        // fields come from the config.
        Beta.autoCheckUpgrade = false;
        Beta.enableHotfix = false;
        Beta.upgradeCheckPeriod = config.getCheckPeriod();
        // Appends without clearing, so activities added earlier stay in the set;
        // setShowUpdateActivities clears first instead.
        Beta.canShowUpgradeActs.addAll(config.getShowUpdateActivities());
        Beta.smallIconId = config.getSmallIconId();
        Beta.appChannel = config.getChannel();
        Beta.autoDownloadOnWifi = config.isAutoDownloadOnWifi();
        // Fixed at 8 * 1000 = 8000 and not taken from the config.
        Beta.initDelay = 8 * 1000;
    }

    // Calling this after setConfig replaces its value; for example, setAutoCheckUpgrade(true)
    // undoes the false that setConfig wrote.
    public static void setAutoCheckUpgrade(boolean isCanCheckUpgrade) {
        Beta.autoCheckUpgrade = isCanCheckUpgrade;
    }

    public static void setUpgradeCheckPeriod(long upgradeCheckPeriod) {
        Beta.upgradeCheckPeriod = upgradeCheckPeriod;
    }

    public static void setEnableHotfix(boolean enableHotfix) {
        Beta.enableHotfix = enableHotfix;
    }

    public static void setShowUpdateActivities(Set<Class<? extends Activity>> showUpdateActivities) {
        // Clearing first makes the passed set replace the earlier contents; an empty set leaves no
        // activities listed.
        Beta.canShowUpgradeActs.clear();
        Beta.canShowUpgradeActs.addAll(showUpdateActivities);
    }

    public static void setSmallIconId(int smallIconId) {
        Beta.smallIconId = smallIconId;
    }

    public static void setAppChannel(String appChannel) {
        Beta.appChannel = appChannel;
    }

    public static void setAutoDownloadOnWifi(boolean autoDownloadOnWifi) {
        Beta.autoDownloadOnWifi = autoDownloadOnWifi;
    }

    public static void setUpgradeListener(UpgradeListener upgradeListener) {
        // Beta holds a single listener here, so a later call replaces the previous one and null
        // clears it.
        Beta.upgradeListener = upgradeListener;
    }

    public static void setUpgradeStateListener(UpgradeStateListener upgradeStateListener) {
        Beta.upgradeStateListener = upgradeStateListener;
    }
}
