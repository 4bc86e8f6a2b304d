/*
 * Single app-wide upgrade coordinator. init builds a delegate for the chosen backend and registers
 * for activity lifecycle events; checkUpdate and startDownload then hand their work to that
 * delegate. Results come back through the UpgradeHandler methods, which forward them to the app's
 * UpgradeCallback, release the delegate, or show a dialog. Lifecycle events track the started
 * activity, so a dialog is shown only over an allowed activity and is dismissed when its owner is
 * destroyed. Download progress appears as a notification with one fixed id; each update replaces
 * it, and it is removed on finish or failure.
 */
package com.lanrera.android.update;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.android.util.NetworkUtil;
import com.lanrera.android.util.ToastUtil;

import java.util.Map;

public class UpgradeManager implements Application.ActivityLifecycleCallbacks, UpgradeHandler {
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static final UpgradeManager INSTANCE = new UpgradeManager();
    /**
     * Backend chosen by init and non-null once init succeeds; its being non-null is what blocks a
     * second init. startDownload and onUpgradeHandled use it directly, so they need init to have
     * run first.
     */
    UpdateDelegate delegate;

    /**
     * Null until init succeeds; checkUpdate uses it to tell whether init has run.
     */
    @Nullable
    private Context context;
    private Activity currentActivity;
    /**
     * Dialog last created by showUpdateDialog; cleared when its owner activity is destroyed.
     */
    private Dialog currentDialog;
    private UpgradeCallback upgradeCallback;
    private UpdateEventListener statListener;
    private UpdateConfig config;

    private UpgradeManager() {
    }

    public static UpgradeManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param application  application实例
     * @param type         升级方式：1 自定义，2 使用第三方Bugly，其他值按Bugly处理
     * @param config       {@link UpdateConfig 升级配置}
     * @param statListener 打点回调接口
     */
    public synchronized void init(Application application, int type, UpdateConfig config, UpdateEventListener statListener) {
        Logger2.debug("UpdateManager", "init() called with: type = [" + type + "], config = [" + config + "]");
        if (application == null) {
            Logger2.error("UpdateManager", "init: application null error!");
            return;
        }
        if (delegate != null) {
            Logger2.error("UpdateManager", "init: cannot init twice!");
            return;
        }
        delegate = UpdateFactory.create(application, type, config);
        this.context = application;
        this.config = config;
        this.statListener = statListener;
        // When the application overrides registerActivityLifecycleCallbacks, as
        // LifecycleHookApplication does, this registration goes through that override, so
        // activities it excludes never reach this manager.
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * 检查升级，检查前需要判断网络
     *
     * @param isManual 是否为手动触发的升级检测，手动触发时会提示用户
     * @return true 请求更新检测成功，false 未初始化或网络不可用
     */
    public boolean checkUpdate(boolean isManual) {
        // The "must init first" check uses context, which init sets only after the delegate is
        // created.
        if (context == null) {
            Logger2.info("UpdateManager", "checkUpdate: must init first!");
            return false;
        }
        // With no network, a manual check toasts a hint and an automatic one stays silent; both
        // return false without touching the delegate.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (isManual) {
                ToastUtil.showShortToast(UpdateResources.StringResources.please_check_network);
            }
            return false;
        }

        Logger2.debug("UpdateManager", "checkUpdate: isManual = " + isManual);
        delegate.checkUpdate(isManual);
        if (isManual) {
            ToastUtil.showShortToast(UpdateResources.StringResources.toast_checking);
        }
        return true;
    }

    /**
     * 开始下载安装包
     */
    public void startDownload(ZxUpgradeInfo info) {
        ToastUtil.showShortToast("已开始下载");
        // Each listener event is routed back into this manager: progress updates the notification,
        // finish and failure remove it, and start does nothing.
        delegate.download(new UpgradeProgressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress) {
                onDownloadProgress(progress);
            }

            @Override
            public void onFinished(ZxUpgradeInfo info, String path) {
                onDownloadFinished(info, path);
            }

            @Override
            public void onFailed() {
                onDownloadFailed();
            }
        });
    }

    private void onDownloadFailed() {
        ToastUtil.showShortToast("下载失败");
        cancelNotification();
    }

    private void onDownloadFinished(ZxUpgradeInfo info, String file) {
        cancelNotification();
    }

    private void onDownloadProgress(int progress) {
        // Progress is shown as text, so 42 becomes "42%". config is set by init, so this needs
        // init to have run.
        showNotification(context, config.getSmallIcon(), "正在下载更新", progress + "%");
    }

    private void cancelNotification() {
        // Uses AppHelper's context rather than the context from init.
        NotificationManager manager = (NotificationManager) AppHelper.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            Logger2.logDebug("notificationManager is null");
            return;
        }
        // 80001 is the same id that showNotification posts under, so this removes the progress
        // notification.
        manager.cancel(80001);
    }

    private void showNotification(Context context, @DrawableRes int smallIcon, String title, String content) {
        // The context passed in is the one from init, so before init no notification is shown.
        if (context == null) {
            Logger2.info("UpdateManager", "showNotification: context is null！");
            return;
        }
        Notification notification = new Notification.Builder(context).setSmallIcon(smallIcon).setContentTitle(title).setContentText(content).build();
        NotificationManager manager = (NotificationManager) AppHelper.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            Logger2.logDebug("notificationManager is null");
            return;
        }
        // Reusing id 80001 makes each progress call replace the previous notification instead of
        // adding a new one.
        manager.notify(80001, notification);
    }

    public void setUpgradeCallback(UpgradeCallback upgradeCallback) {
        this.upgradeCallback = upgradeCallback;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // currentActivity holds the last started activity and is cleared when that one stops.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Compared by identity, so the stop of an older activity, which arrives after the next one
        // started, does not clear the newer one; e.g. A started, B started, A stopped leaves B
        // current.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only a dialog whose owner is the destroyed activity is dismissed; dialogs over other
        // activities are left alone.
        if (currentDialog != null && activity.equals(currentDialog.getOwnerActivity())) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    @Override
    public void onUpgradeResult(ZxUpgradeInfo zxUpgradeInfo, boolean isManual) {
        // Results are dropped when no callback has been set through setUpgradeCallback.
        if (upgradeCallback != null) {
            upgradeCallback.onUpgradeResult(zxUpgradeInfo, isManual);
        }
    }

    public void onUpgradeFailed(ZxUpgradeInfo zxUpgradeInfo, boolean isManual) {
    }

    public void onUpgradeSuccess(ZxUpgradeInfo zxUpgradeInfo, boolean isManual) {
    }

    public void onUpgradeNoVersion(ZxUpgradeInfo zxUpgradeInfo, boolean isManual) {
    }

    public void onUpgrading(ZxUpgradeInfo zxUpgradeInfo, boolean isManual) {
    }

    /**
     * 对升级结果进行处理：手动检测且非强制升级时释放资源
     */
    public void onUpgradeHandled(ZxUpgradeInfo zxUpgradeInfo, String file, boolean isManual) {
        // A null info or an automatic check releases nothing, and a forced upgrade also keeps the
        // delegate.
        if (isManual && zxUpgradeInfo != null && !zxUpgradeInfo.isForce()) {
            delegate.release();
        }
    }

    public void showUpdateDialog(ZxUpgradeInfo zxUpgradeInfo, boolean isManual, DialogInterface.OnDismissListener onDismissListener) {
        Logger2.info("UpdateManager", "showUpdateDialog: ");
        // EMPTY is matched by identity. The dismiss listener is still called, with a null dialog,
        // so callers waiting on dismissal can continue.
        if (zxUpgradeInfo == ZxUpgradeInfo.EMPTY) {
            if (onDismissListener != null) {
                onDismissListener.onDismiss(null);
            }
            Logger2.error("UpdateManager", "show: update dialog with empty info, skip!");
            return;
        }
        Activity activity = currentActivity;
        // contains compares the exact class, so a subclass of an allowed activity does not match.
        // With no started activity, or one that isn't allowed, nothing is shown and the dismiss
        // listener is not called.
        if (activity != null && config.getActivities().contains(activity.getClass())) {
            currentDialog = config.createDialog(activity, delegate, zxUpgradeInfo, onDismissListener);
            onEvent("update_dialog_show", null, null);
        }
    }

    /**
     * The event is dropped when no listener was given to init.
     */
    public void onEvent(String id, String label, Map<String, String> params) {
        if (statListener != null) {
            statListener.onEvent(id, label, params);
        }
    }
}
