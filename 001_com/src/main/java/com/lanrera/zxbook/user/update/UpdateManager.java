/*
 * Starts the in-app upgrade check and turns its results into toasts, the update dialog and a
 * single updating signal. checkUpdate builds the upgrade config on an io thread, registers the
 * result callback, and then initialises UpgradeManager. Each result is classed as an error (null),
 * no update (empty) or an available update. The optional UpdateCallback hears true while an update
 * dialog is up and false otherwise.
 */
package com.lanrera.zxbook.user.update;

import io.reactivex.functions.Consumer;
import io.reactivex.Single;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.update.UpdateConfig;
import com.lanrera.android.update.UpdateDelegate;
import com.lanrera.android.update.UpgradeCallback;
import com.lanrera.android.update.UpgradeManager;
import com.lanrera.android.update.ZxUpgradeInfo;
import com.lanrera.android.util.ChannelUtil;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.user.account.UserInfoActivity;

public class UpdateManager {

    private static String logTag = "b";
    /**
     * Created eagerly; with the private constructor it is the only instance.
     */
    private static final UpdateManager instance = new UpdateManager();
    /**
     * Single listener slot: setUpdateCallback replaces it, and null turns notifications off, which
     * every use checks for.
     */
    UpdateCallback updateCallback;

    private UpdateManager() {
    }

    public static UpdateManager getInstance() {
        return instance;
    }

    public void checkUpdate(Application applicationContext) {
        // Returns at once on either channel flag, so on those builds no result callback is
        // registered and UpdateCallback hears nothing.
        if (BuildFlags.isHuaweiChannel || BuildFlags.isSdkChannel) {
            return;
        }
        // Single.just with doOnSuccess runs the setup on the io scheduler. The returned Disposable
        // is not kept, so the setup cannot be cancelled from here.
        Single.just(applicationContext)
                .doOnSuccess(new Consumer<Application>() {
                    @Override
                    public void accept(Application application) throws Exception {
                        // Each call makes a new UpdateDialog and shows it at once with the
                        // supplied dismiss listener, so closing it reaches whoever supplied that
                        // listener.
                        UpdateConfig updateConfig = new UpdateConfig() {
                            @Override
                            public Dialog createDialog(Activity activity, UpdateDelegate controller, ZxUpgradeInfo mUpgradeInfo, DialogInterface.OnDismissListener dismissListener) {
                                UpdateDialog dialog = new UpdateDialog(activity, controller, mUpgradeInfo);
                                dialog.showWithListener(dismissListener);
                                return dialog;
                            }
                        };
                        updateConfig.setDownloadUrl("YOUR_APP_ID")
                                .setShowNotification(false)
                                .setTitle(ChannelUtil.getChannel(application))
                                .setType(0)
                                .setSilent(false)
                                .setSmallIcon(R.drawable.push_small)
                                .addActivity(UserInfoActivity.class)
                                .addActivity(MainActivity.class);
                        // Keeps the result callback in place before init runs.
                        registerUpgradeListener();
                        // A true config flag passes 1 to init, and false passes 2.
                        int channel = Config.UPDATE_GRAY.getBooleanValue() ? 1 : 2;
                        UpgradeManager.getInstance().init(application, channel, updateConfig, StatsUtils::onEvent);
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe();
    }

    private void registerUpgradeListener() {
        UpgradeManager.getInstance().setUpgradeCallback(new UpgradeCallback() {
            @Override
            public void onUpgradeResult(ZxUpgradeInfo upgradeInfo, boolean isManual) {
                Logger2.info(logTag, "onUpgradeResponse: ");
                // Cancels any toast already showing before the result is handled.
                ToastUtil.cancelToast();
                if (upgradeInfo == null) {
                    onUpdateError(isManual);
                } else if (upgradeInfo.isEmpty()) {
                    onNoUpdate(isManual);
                } else {
                    onUpdateAvailable(upgradeInfo, isManual);
                }
            }
        });
    }

    private void onNoUpdate(boolean isManual) {
        // Only manual checks toast; automatic checks stay silent, and the callback hears false
        // either way.
        if (isManual) {
            ToastUtil.showShortToast(R.string.toast_current_version_is_the_latest);
        }
        if (updateCallback != null) {
            updateCallback.onUpdateStateChanged(false);
        }
    }

    private void onUpdateError(boolean showToast) {
        if (showToast) {
            ToastUtil.showShortToast(R.string.net_exception_toast);
        }
        if (updateCallback != null) {
            updateCallback.onUpdateStateChanged(false);
        }
    }

    private void onUpdateAvailable(@NonNull final ZxUpgradeInfo upgradeInfo, boolean isManual) {
        // The callback hears true before the dialog is requested and false from the listener
        // passed to showUpdateDialog, so the updating state spans the dialog's lifetime.
        if (updateCallback != null) {
            updateCallback.onUpdateStateChanged(true);
        }
        UpgradeManager.getInstance().showUpdateDialog(upgradeInfo, isManual, di -> {
            if (updateCallback != null) {
                updateCallback.onUpdateStateChanged(false);
            }
        });
    }

    public boolean isUpdating(boolean checkAutoDownload) {
        // The result comes entirely from UpgradeManager.checkUpdate; nothing held in this class
        // affects it.
        return UpgradeManager.getInstance().checkUpdate(checkAutoDownload);
    }

    public void setUpdateCallback(UpdateCallback updateCallback) {
        this.updateCallback = updateCallback;
    }

    public interface UpdateCallback {
        void onUpdateStateChanged(boolean isUpdating);
    }
}
