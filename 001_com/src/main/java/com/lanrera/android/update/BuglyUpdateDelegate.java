/*
 * Adapts the Bugly Beta upgrade SDK to UpdateDelegate through BetaBridge. The constructor
 * registers both listeners before init applies the config and starts Bugly. checkUpdate and
 * download forward to BetaBridge. Every SDK callback is translated and forwarded to the
 * UpgradeManager singleton. onUpgrade maps the result code to a ZxUpgradeInfo, EMPTY or null, and
 * the state callbacks pass null info with the manual flag.
 */
package com.lanrera.android.update;

import android.app.Application;

import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.upgrade.UpgradeListener;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.update.bugly.BetaBridge;
import com.lanrera.android.util.JsonUtil;

class BuglyUpdateDelegate implements UpdateDelegate {

    /**
     * Listeners are registered here, before init calls initBugly, so they are already in place
     * when Bugly starts.
     */
    public BuglyUpdateDelegate() {
        BetaBridge.setUpgradeListener(upgradeListener());
        BetaBridge.setUpgradeStateListener(upgradeStateListener());
    }

    @Override
    public void init(Application app, UpdateConfig config) {
        BetaBridge.applyConfig(config);
        // Download URL and the silent flag come straight from the config; the rest of the config
        // is applied by applyConfig first.
        BetaBridge.initBugly(app, config.getDownloadUrl(), config.isSilent());
    }

    @Override
    public void checkUpdate(boolean isManual) {
        BetaBridge.checkUpgrade(isManual, false);
    }

    @Override
    public void release() {
    }

    @Override
    public void download(UpgradeProgressListener listener) {
        // The progress listener is not used. Download state arrives only through the state
        // listener's onDownloadCompleted.
        BetaBridge.startDownload();
    }

    private UpgradeListener upgradeListener() {
        return new UpgradeListener() {
            @Override
            public void onUpgrade(int ret, UpgradeInfo upgradeInfo, boolean isManual, boolean isSilence) {
                Logger2.debug("BuglyUpdate", "onUpgrade() called with: ret = [" + ret + "], upgradeInfo = [" + JsonUtil.toJson(upgradeInfo) + "], manual = [" + isManual + "], silence = [" + isSilence + "]");
                ZxUpgradeInfo info;
                // Code 0 with no info becomes the shared EMPTY instance, and code 0 with info is
                // wrapped. -1, or any other code, yields null.
                if (ret == -1) {
                    info = null;
                } else if (ret == 0) {
                    if (upgradeInfo == null) {
                        info = ZxUpgradeInfo.EMPTY;
                    } else {
                        info = new ZxUpgradeInfo(upgradeInfo);
                    }
                } else {
                    info = null;
                }

                // Every outcome is forwarded, so onUpgradeResult must handle null as well as
                // EMPTY.
                UpgradeManager.getInstance().onUpgradeResult(info, isManual);
            }
        };
    }

    private UpgradeStateListener upgradeStateListener() {
        return new UpgradeStateListener() {
            @Override
            public void onUpgradeFailed(boolean isManual) {
                Logger2.debug("BuglyUpdate", "onUpgradeFailed: isManual = " + isManual);
                // State callbacks carry no upgrade info, so null is passed along with only the
                // manual flag.
                UpgradeManager.getInstance().onUpgradeFailed(null, isManual);
            }

            @Override
            public void onUpgradeSuccess(boolean isManual) {
                Logger2.debug("BuglyUpdate", "onUpgradeSuccess: isManual = " + isManual);
                UpgradeManager.getInstance().onUpgradeSuccess(null, isManual);
            }

            @Override
            public void onUpgradeNoVersion(boolean isManual) {
                Logger2.debug("BuglyUpdate", "onUpgradeNoVersion: isManual = " + isManual);
                UpgradeManager.getInstance().onUpgradeNoVersion(null, isManual);
            }

            @Override
            public void onUpgrading(boolean isManual) {
                Logger2.debug("BuglyUpdate", "onUpgrading: isManual = " + isManual);
                UpgradeManager.getInstance().onUpgrading(null, isManual);
            }

            @Override
            public void onDownloadCompleted(boolean isManual) {
                Logger2.debug("BuglyUpdate", "onDownloadCompleted: isManual = " + isManual);
                // Download completion is reported as onUpgradeHandled with null arguments and
                // false; isManual is not passed on.
                UpgradeManager.getInstance().onUpgradeHandled(null, null, false);
            }
        };
    }


}
