/*
 * Thin static wrappers over Bugly's Beta upgrade API, so other code reaches Bugly only through
 * this class.
 */
package com.lanrera.android.update.bugly;

import android.content.Context;

import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.download.DownloadTask;
import com.tencent.bugly.beta.upgrade.UpgradeListener;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;
import com.lanrera.android.update.UpdateConfig;

public class BetaBridge {
    public static void initBugly(Context context, String appId, boolean isDebug) {
        Bugly.init(context, appId, isDebug);
    }

    public static void checkUpgrade(boolean isManual, boolean isSilence) {
        Beta.checkUpgrade(isManual, isSilence);
    }

    public static DownloadTask startDownload() {
        return Beta.startDownload();
    }

    public static void cancelDownload() {
        Beta.cancelDownload();
    }

    /**
     * Turns off Bugly's own automatic check and hotfix, then copies values from the config into
     * Beta's static settings, adding the config's activities to those Beta may show upgrade
     * screens on.
     */
    public static void applyConfig(UpdateConfig updateConfig) {
        Beta.autoCheckUpgrade = false;
        Beta.enableHotfix = false;
        Beta.upgradeCheckPeriod = updateConfig.getType();
        Beta.canShowUpgradeActs.addAll(updateConfig.getActivities());
        Beta.smallIconId = updateConfig.getSmallIcon();
        Beta.appChannel = updateConfig.getTitle();
        Beta.autoDownloadOnWifi = updateConfig.isShowNotification();
        Beta.initDelay = 8000L;
    }


    /**
     * Beta keeps one listener in a static field, so each call replaces the previous one; the same
     * holds for the state listener below.
     */
    public static void setUpgradeListener(UpgradeListener upgradeListener) {
        Beta.upgradeListener = upgradeListener;
    }

    public static void setUpgradeStateListener(UpgradeStateListener upgradeStateListener) {
        Beta.upgradeStateListener = upgradeStateListener;
    }
}
