/*
 * Singleton that decides what a back press does: show an ExitDialog offering a reward, or fall
 * back to a toast that asks for a second press within two seconds. It fetches three things on io
 * threads with RxJava and handles the results on the main thread. The daily dialog config is
 * persisted in preferences as JSON, while the task score and a recommendation bean are kept in
 * memory fields. init must run before handleExit so that the listener and the registrations exist.
 * Activity creation and user changes trigger refreshes, and release undoes the registrations.
 */
package com.lanrera.zxbook.main.exit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Single;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.lanrera.android.util.AppHelper;
import com.lanrera.android.util.JsonUtil;
import com.lanrera.android.util.TimeUtil;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.network.ApiClient;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserChangeListener;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.PreferenceUtil;
import com.lanrera.zxbook.utils.device.DeviceUtils;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogApi;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogBean;

public class ExitManager implements Application.ActivityLifecycleCallbacks, UserChangeListener {

    private static final String TAG = "ExitManager";

    /**
     * Window types accepted by isSupportedType; ExitDialog compares against TYPE_NEW_USER to
     * choose its message and its callback.
     */
    public static int TYPE_NEW_USER = 1;
    public static int TYPE_FREE_USER = 4;

    private static ExitManager INSTANCE = new ExitManager();
    /**
     * Last recommendation that passed the checks in fetchRecommendDialog; it takes priority over
     * score when a dialog is shown.
     */
    private RecommendDialogBean recommendBean;
    private String score;
    /**
     * Cleared once a dialog is shown, so the next back press goes straight to the toast-and-exit
     * path; exitApp sets it again.
     */
    private boolean canShowDialog = true;
    private ExitDialogListener listener;
    /**
     * Time in milliseconds of the last back press that only showed the toast, used for the
     * double-press window.
     */
    private long lastBackPressTime = 0;

    private ExitManager() {
    }

    public static ExitManager getInstance() {
        return INSTANCE;
    }

    /**
     * Call once with the listener that every ExitDialog will receive. It registers for activity
     * and user changes, then starts the config check and both fetches.
     */
    public void init(ExitDialogListener listener) {
        this.listener = listener;
        AppHelper.getApplication().registerActivityLifecycleCallbacks(this);
        UserManager.getInstance().addUserChangeListener(this);
        checkConfigUpdate();
        fetchTaskInfo();
        fetchRecommendDialog();
    }

    /**
     * Loads the window config on an io thread and stores it on the main thread. Failures are only
     * logged, so any stored config stays unchanged.
     */
    public void fetchExitDialogConfig() {
        Single.just(true)
                .map(new Function<Boolean, RecommendDialogBean>() {
                    @Override
                    public RecommendDialogBean apply(Boolean aBoolean) throws Exception {
                        HttpResultBean<RecommendDialogBean> result = ApiClient.getInstance().getService(ExitApiServices.class).getExitDialogConfig();
                        return result.getValue();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RecommendDialogBean>() {
                    @Override
                    public void accept(RecommendDialogBean result) throws Exception {
                        saveConfig(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d(TAG, "getExitDialogConfig: " + throwable);
                    }
                });
    }

    /**
     * Resets the daily fields (flag true, lastSaveTime to today's start, count 0) before copying
     * the server fields, so each stored refetch starts a new day of counting. If windowContent is
     * null, it returns before writing and the stored config stays as it was.
     */
    private void saveConfig(RecommendDialogBean result) {
        if (result == null) {
            Log.d(TAG, "saveConfig: result ==null");
            return;
        }
        ExitDialogConfig config = loadConfig();
        if (config == null) {
            config = new ExitDialogConfig();
            config.setTodayHasShow(true);
            config.lastSaveTime = TimeUtil.getTodayStart();
            config.todayShowCount = 0;
        } else {
            config.setTodayHasShow(true);
            config.lastSaveTime = TimeUtil.getTodayStart();
            config.todayShowCount = 0;
        }

        if (result.windowContent == null) {
            Log.d(TAG, "saveConfig: windowContent ==null");
            return;
        }
        config.limit = result.windowContent.limit;
        config.hasWindow = result.hasWindow;
        config.tipsStatus = result.windowContent.tipsStatus;
        config.windowType = result.windowContent.windowType;
        config.ext = result.windowContent.ext;
        // The whole config is written under one preferences key; loadConfig, saveTodayHasShow and
        // increaseShowCount all read and rewrite this same entry.
        PreferenceUtil.putString(KEY_SP_EXIT_CONFIG, JsonUtil.toJson(config));
    }

    /**
     * Requests task info with types "base" and keeps todayCanReceivedScore as score. RxJava 2 does
     * not allow map to return null, so an unsuccessful response ends in the error consumer and
     * score keeps its earlier value.
     */
    public void fetchTaskInfo() {
        Single.just(true)
                .map(new Function<Boolean, TaskInfo>() {
                    @Override
                    public TaskInfo apply(Boolean aBoolean) throws Exception {
                        HttpResultBean<TaskInfo> daySignInfoBeanHttpResultBean = ApiClient.getInstance().getService(ExitApiServices.class).getTakeInfo("base");
                        if (daySignInfoBeanHttpResultBean.isSuccess()) {
                            return daySignInfoBeanHttpResultBean.getValue();
                        }
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TaskInfo>() {
                    @Override
                    public void accept(TaskInfo taskInfo) throws Exception {
                        if (taskInfo != null) {
                            score = taskInfo.todayCanReceivedScore;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d(TAG, "getExitDialogConfig: " + throwable);
                    }
                });
    }

    /**
     * Sends the user's createTime, or 0 when there is no current user, along with the device id. A
     * bean is kept only when it reports a window, has content and its windowType is TYPE_NEW_USER
     * or TYPE_FREE_USER; otherwise the previous recommendBean stays.
     */
    public void fetchRecommendDialog() {
        Single.just(true)
                .map(new Function<Boolean, RecommendDialogBean>() {
                    @Override
                    public RecommendDialogBean apply(Boolean aBoolean) throws Exception {
                        RecommendDialogApi service = ApiClient.getInstance().getService(RecommendDialogApi.class);
                        User user = UserManager.getInstance().getCurrentUser();
                        HttpResultBean<RecommendDialogBean> httpResultBean = service.getRecommendInfo(user != null ? user.createTime : 0, DeviceUtils.getDeviceId());
                        if (httpResultBean.isSuccess()) {
                            return httpResultBean.getValue();
                        }
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RecommendDialogBean>() {
                    @Override
                    public void accept(RecommendDialogBean bean) throws Exception {
                        if (bean != null) {
                            if (bean.hasWindow && bean.windowContent != null && isSupportedType(bean.windowContent.windowType)) {
                                recommendBean = bean;
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d(TAG, "getExitDialogConfig: " + throwable);
                    }
                });
    }

    public boolean isSupportedType(int type) {
        return type == TYPE_NEW_USER || type == TYPE_FREE_USER;
    }

    public void setScore(String score) {
        this.score = score;
    }

    /**
     * After a new-user reward tap, drops the current new-user bean at once so it is not offered
     * again, then fetches a fresh one.
     */
    public void refreshAfterNewUser(boolean hasClicked) {
        if (hasClicked && recommendBean != null && recommendBean.windowContent != null && recommendBean.windowContent.windowType == TYPE_NEW_USER) {
            recommendBean = null;
            fetchRecommendDialog();
        }
    }

    /**
     * Refetches after a successful free-user receive, but keeps the current bean until a valid
     * replacement arrives.
     */
    public void refreshAfterFreeUser(boolean hasReceivedSuccess) {
        if (hasReceivedSuccess && recommendBean != null && recommendBean.windowContent != null && recommendBean.windowContent.windowType == TYPE_FREE_USER) {
            fetchRecommendDialog();
        }
    }

    /**
     * Reads login state on an io thread, then makes the dialog decision on the main thread. If the
     * check fails, the user is treated as logged out, which leads to the toast path.
     */
    public void handleExit(Activity activity){
         Single.just(true)
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean aBoolean) throws Exception {
                        return UserManager.getInstance().isLoggedIn();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isLogin) throws Exception {
                        showExitDialog(activity,isLogin);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d(TAG, "getExitDialogConfig: " + throwable);
                        showExitDialog(activity,false);
                    }
                });
    }

    /**
     * A dialog needs login, canShowDialog and a stored config whose hasShow passes. The
     * recommendation wins over the score, and a score is used only when it is non-empty and not
     * "0". Each shown dialog raises the stored daily count.
     */
    private void showExitDialog(Activity activity, boolean isLogin) {
        ExitDialogConfig config = loadConfig();
        if (isLogin && canShowDialog && config != null && config.hasShow()) {
            if (recommendBean != null) {
                ExitDialog exitDialog = new ExitDialog(activity, recommendBean);
                exitDialog.setExitListener(listener);
                exitDialog.show();
                increaseShowCount();
                canShowDialog = false;
                StatsUtils.onEvent("exit_dialog_show", "", null);
                return;
            }

            if (!TextUtils.isEmpty(score) && !score.equals("0")) {
                ExitDialog exitDialog = new ExitDialog(activity, score);
                exitDialog.setExitListener(listener);
                exitDialog.show();
                increaseShowCount();
                canShowDialog = false;
                StatsUtils.onEvent("exit_dialog_show", "", null);
                return;
            }
        }
        // A press more than 2000 ms after the last toast shows the toast again and restarts the
        // window. Presses at 0 and 1500 ms exit, while presses at 0 and 2500 ms give two toasts.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtil.showShortToast("再按一次退出");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            ToastUtil.cancelToast();
            exitApp(activity);
        }
    }

    /**
     * Fetches the config when none is stored or when it was last saved before today.
     */
    private void checkConfigUpdate() {
        ExitDialogConfig config = loadConfig();
        if (config == null) {
            fetchExitDialogConfig();
        } else {
            if (config.needUpdate()) {
                fetchExitDialogConfig();
            }
        }
    }

    private static final String KEY_SP_EXIT_CONFIG = "sp_exit_dialog_config";

    public ExitDialogConfig loadConfig() {
        return JsonUtil.fromJson(PreferenceUtil.getString(KEY_SP_EXIT_CONFIG), ExitDialogConfig.class);
    }

    /**
     * Read-modify-write on the stored config, which must exist. This holds when called from
     * ExitDialog, because that dialog binds its switch only after finding a config.
     */
    public void saveTodayHasShow(boolean todayHasShow) {
        ExitDialogConfig config = loadConfig();
        config.setTodayHasShow(todayHasShow);
        PreferenceUtil.putString(KEY_SP_EXIT_CONFIG, JsonUtil.toJson(config));
    }

    /**
     * Same read-modify-write on the stored entry; showExitDialog calls it only after confirming
     * that a config is stored.
     */
    public void increaseShowCount() {
        ExitDialogConfig config = loadConfig();
        config.todayShowCount++;
        PreferenceUtil.putString(KEY_SP_EXIT_CONFIG, JsonUtil.toJson(config));
    }

    /**
     * Re-arms canShowDialog so a later back press can show a dialog again.
     */
    public void exitApp(Activity activity) {
        activity.finish();
        canShowDialog = true;
    }


    /**
     * Each new activity rechecks whether the stored config belongs to an earlier day.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        checkConfigUpdate();
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onUserChanged(@Nullable User user) {
        // Score and recommend window are cleared and fetched again for the new user.
        recommendBean = null;
        score = null;
        loadConfig();
        fetchTaskInfo();
        fetchRecommendDialog();
    }

    /**
     * Undoes the registrations made in init and drops the listener, so dialogs shown later get no
     * listener.
     */
    public void release() {
        AppHelper.getApplication().unregisterActivityLifecycleCallbacks(this);
        UserManager.getInstance().removeUserChangeListener(this);
        listener = null;
    }
}
