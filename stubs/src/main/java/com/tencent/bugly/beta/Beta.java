// Stand-in for Bugly Beta (com.tencent.bugly.beta): no upgrade service here, so every check finds no new version.
package com.tencent.bugly.beta;

import android.app.Activity;

import com.tencent.bugly.beta.download.DownloadTask;
import com.tencent.bugly.beta.upgrade.UpgradeListener;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;

import java.util.ArrayList;
import java.util.List;

public class Beta {
    public static boolean autoCheckUpgrade;
    public static boolean enableHotfix;
    public static long upgradeCheckPeriod;
    public static List<Class<? extends Activity>> canShowUpgradeActs = new ArrayList<>();
    public static int smallIconId;
    public static String appChannel;
    public static boolean autoDownloadOnWifi;
    public static long initDelay;
    public static UpgradeListener upgradeListener;
    public static UpgradeStateListener upgradeStateListener;

    public static void checkUpgrade(boolean isManual, boolean isSilence) {
        if (upgradeListener != null) {
            upgradeListener.onUpgrade(0, null, isManual, isSilence);
        }
        if (upgradeStateListener != null) {
            upgradeStateListener.onUpgradeNoVersion(isManual);
        }
    }

    /**
     * This stub returns null and downloads nothing, where Bugly returns the task of the download
     * it starts.
     */
    public static DownloadTask startDownload() {
        return null;
    }

    public static void cancelDownload() {
    }
}
