/*
 * Decides when and how recommendation pop-ups appear on a host screen, and handles the user's
 * actions on them. requestDialog gets a candidate from RecommendDialogLoader on an IO thread and
 * passes it to showDialog. showDialog moves to the UI thread and, when needed, preloads the image
 * with Glide. showRecommendDialog then either opens a full-screen web page (lottery type) or shows
 * a RecommendFloatDialog with this helper as its listener. Presses in that dialog come back here
 * to claim a free membership, open a link or add picked books to the shelf. Subscriptions are kept
 * in the inherited DisposableHolder and dropped by release.
 */
package com.lanrera.zxbook.view.recommenddialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.Single;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.android.util.ThreadUtil;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.network.ApiClient;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.RecommendDialogHost;
import com.lanrera.zxbook.common.router.UriRouter;
import com.lanrera.zxbook.main.exit.ExitManager;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.utils.DisposableHolder;
import com.lanrera.zxbook.utils.LoggingSingleObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class RecommendDialogHelper extends DisposableHolder implements RecommendFloatDialog.DialogListener {
    private RecommendDialogHost activity;
    /**
     * When false, showRecommendDialog stores the dialog in currentDialog and stops, and
     * setEnabled(true) replays it later.
     */
    private boolean enabled = true;
    /**
     * Holds the dialog that was asked for while display was disabled; it is cleared again once a
     * dialog is actually shown.
     */
    private RecommendDialogBean currentDialog;
    private RecommendDialogLoader loader = new RecommendDialogLoader();
    /**
     * The last loader result waiting to be shown; it is kept so its group and key can be recorded
     * in the history once the matching dialog is displayed.
     */
    private RecommendDialogLoader.FetchedDialog fetchedDialog;

    public RecommendDialogHelper(RecommendDialogHost activity) {
        this.activity = activity;
    }

    public void requestDialog() {
        // Only one recommend dialog at a time: the tracker flag is set and cleared by the dialog's
        // lifecycle.
        if (RecommendDialogTracker.isShowing()) {
            Logger2.debug("RecommendDialogHelper", "RecommendDialog exist, skip load request!");
            return;
        }
        RecommendDialogHelper.this.add(io.reactivex.Maybe
                .fromCallable((Callable<RecommendDialogLoader.FetchedDialog>) () -> loader.fetchDialog())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fetched -> {
                    if (fetched != null) {
                        this.fetchedDialog = fetched;
                        RecommendDialogBean bean = fetched.toBean();
                        // A missing windowContent is treated as type id 0, so the lottery check
                        // below still gets a value.
                        DialogType dialogType = DialogType.fromId(bean.windowContent != null ? bean.windowContent.windowType : 0);
                        // A lottery opens a web page rather than a dialog, so it is dropped (not
                        // deferred) when the host reports it can't show recommendations; other
                        // types go on to showDialog.
                        if (!activity.canShowRecommend() && dialogType == DialogType.LOTTERY) {
                            Logger2.debug("RecommendDialogHelper", "Skip show LOTTERY dialog while activity is pause");
                        } else {
                            showDialog(bean);
                        }
                    }
                }, error -> Logger2.error("RecommendDialogHelper", "requestDialog error : " + error)));
    }

    public void showDialog(final RecommendDialogBean dialog) {
        if (dialog == null) {
            Logger2.error("RecommendDialogHelper", "showDialog: dialog is null");
            return;
        }
        // Callers may be on a worker thread (fetchAndShowWindow), so the display work is posted to
        // the UI thread.
        ThreadUtil.runOnUiThread(() -> showWhenReady(dialog));
    }

    private void showWhenReady(@NonNull RecommendDialogBean dialog) {
        // Dialogs that need their image cached first are shown only after Glide delivers it; if
        // the load fails, onResourceReady is not called and nothing is shown.
        if (dialog.needCacheFirst()) {
            preloadImage(dialog, dialog.windowContent.img);
        } else {
            showRecommendDialog(dialog);
        }
    }

    private void fetchAndShowWindow(final String windowKey) {
        // The network call blocks, so it runs on the IO scheduler; a null result reaches
        // showDialog, which logs it and returns.
        Observable<Boolean> observable = Observable.fromCallable((Callable<Boolean>) () -> {
            RecommendDialogBean recommendDialog = fetchWindowInfo(windowKey);
            RecommendDialogHelper.this.showDialog(recommendDialog);
            return true;
        });
        add(observable.subscribeOn(Schedulers.io()).subscribe());
    }

    private RecommendDialogBean fetchWindowInfo(final String key) {
        HttpResultBean<RecommendDialogBean> resultBean;
        // Any failure in getting the service or making the call yields null rather than an error.
        try {
            RecommendDialogApi recommendDialogApi = ApiClient.getInstance().getService(RecommendDialogApi.class);
            resultBean = recommendDialogApi.getWindowInfo(key);
        } catch (Exception e) {
            return null;
        }
        if (resultBean == null || resultBean.getValue() == null) {
            Logger2.info("RecommendDialogHelper", "getWindowInfo: value null!");
            return null;
        }
        RecommendDialogBean bean = resultBean.getValue();
        // Only a response that says it has a window and carries its content counts as showable.
        boolean condition = bean.hasWindow && bean.windowContent != null;
        return condition ? resultBean.getValue() : null;
    }

    private void preloadImage(final RecommendDialogBean dialog, String img) {
        Glide.with(AppHelper.getContext()).load(img).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                if (resource != null) {
                    showRecommendDialog(dialog);
                }
            }
        });
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled && currentDialog != null) {
            showDialog(currentDialog);
        }
    }

    /**
     * currentDialog is set before the checks so that a call made while disabled leaves the dialog
     * pending for setEnabled(true).
     */
    public void showRecommendDialog(final RecommendDialogBean dialog) {
        currentDialog = dialog;
        if (dialog == null) {
            Logger2.error("RecommendDialogHelper", "show: dialog null!");
            return;
        }
        if (!enabled) {
            return;
        }
        // Lottery windows are routed to the in-app website page with the window URL and
        // full_webview=true instead of a floating dialog.
        if (DialogType.fromId(dialog.windowContent.windowType) == DialogType.LOTTERY) {
            if (!TextUtils.isEmpty(dialog.windowContent.url)) {
                Uri uri = UriRouter.buildUri("/website")
                        .appendQueryParameter("url", dialog.windowContent.url)
                        .appendQueryParameter("full_webview", "true")
                        .build();
                UriRouter.route(activity.getHostContext(), uri);
            } else {
                Logger2.error("RecommendDialogHelper","show recommend dialog lottery url empty");
            }
        } else {
            RecommendFloatDialog dialogFragment = new RecommendFloatDialog();
            Bundle bundle = new Bundle();
            bundle.putParcelable("recommend_dialog_bean", dialog);
            dialogFragment.setArguments(bundle);
            dialogFragment.show(activity.getSupportFragmentManager(), "recommend_dialog");
            // The listener is attached after show(), so the dialog's button callbacks arrive at
            // this helper.
            dialogFragment.setListener(this);
        }

        // History is recorded only when the dialog shown is the one the loader fetched, compared
        // by unique key; windows from fetchAndShowWindow or replays of another bean are not
        // counted.
        if (fetchedDialog != null && fetchedDialog.matchesKey(dialog.windowContent.uniqueKey)) {
            loader.markShown(fetchedDialog);
        }
        // Both are reset so a later setEnabled(true) won't replay this dialog and a stale fetch
        // won't be recorded against another one.
        fetchedDialog = null;
        currentDialog = null;
    }

    /**
     * Runs on the IO scheduler and turns every selected book (the map's values; keys are ignored)
     * into a shelf record for the current user.
     */
    private void saveBooksToShelf(final Map<Integer, RecommendDialogBean.WindowContentBean.BooksBean> books) {
        Single.just(true)
                .subscribeOn(Schedulers.io())
                .map(new io.reactivex.functions.Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean aBoolean) throws Exception {
                        long userId = UserManager.getInstance().getCurrentUserId();
                        List<BookShelfRecord> bookShelfRecords = new ArrayList<>();
                        for (RecommendDialogBean.WindowContentBean.BooksBean bean : books.values()) {
                            BookShelfRecord shelfRecord = new BookShelfRecord(bean.bookId, bean.name, "", bean.coverUrl, 2, 0);
                            bookShelfRecords.add(shelfRecord);
                        }
                        BookShelfManager.getInstance().addRecordsAsync(bookShelfRecords, userId);
                        return true;
                    }
                }).subscribe(new LoggingSingleObserver<Boolean>());
    }

    /**
     * 弹窗点击事件回调
     */
    @Override
    public void onDialogAction(DialogType dialogType, RecommendDialogBean bean) {
        // FREE claims the membership by hand; the three link types open the window URL if there is
        // one; any other type does nothing.
        switch (dialogType) {
            case FREE:
                this.obtainFreeReward(bean, false);
                break;
            case SUBSIDY:
            case PICTURE_SERVICE:
            case NEW_USES_GIFT:
                String url = bean.windowContent.url;
                if (!TextUtils.isEmpty(url)) {
                    UriRouter.route(activity.getHostContext(), Uri.parse(url));
                }
                break;
        }
    }

    @Override
    public void onFreeReward(DialogType dialogType, RecommendDialogBean bean) {
        // Only FREE has an automatic reward; it uses the same claim path with isAuto set.
        switch (dialogType) {
            case FREE:
                this.obtainFreeReward(bean, true);
                break;
        }
    }

    /**
     * 直接请求会员
     */
    public void obtainFreeReward(RecommendDialogBean bean, boolean isAuto) {
        // Triggers login when needed and then reads the user id on the IO thread; an id of -1 is
        // filtered out, so a user who is still not logged in gets no claim and no toast.
        add(Observable.fromCallable((Callable<Long>) () -> {
                    if (!UserManager.getInstance().isLoggedIn()) {
                        UserManager.getInstance().login(AppHelper.getContext());
                    }
                    return UserManager.getInstance().getCurrentUserId();
                }).filter(uid -> uid != -1).map(uid -> {
                    Logger2.debug("RecommendDialogHelper","obtainFreeReader uid : " + String.valueOf(uid) + " isAuto : " + isAuto);
                    if (uid != -1) {
                        //如果用户登录，则获取用户的Free会员
                        return UserManager.getInstance().receiveFreeVip();
                    }
                    return null;
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(result -> {
                    if (result != null) {
                        // A manual claim always shows the server message, while an automatic claim
                        // shows it only on success, so failed automatic attempts stay silent.
                        if (result.result || !isAuto) {
                            ToastUtil.showShortToast(result.message);
                        }
                        if (result.result) {
                            ExitManager.getInstance().refreshAfterFreeUser(true);
                            if (bean != null) {
                                // After a successful claim the host is asked to show the bean
                                // again.
                                activity.showRecommendDialog(bean);
                            }
                            if (isAuto) {
                                //auto妆台下需根据windowKey获取下个弹窗
                                fetchAndShowWindow(result.windowKey);
                            }
                        }
                    }
                })
                .doOnError((io.reactivex.functions.Consumer<Throwable>) error -> {
                    Logger2.error("RecommendDialogHelper","obtainFreeReader error : " + error);
                })
                .subscribe(result -> { }, error -> { }));
    }

    @Override
    public void onBooksSelected(Map<Integer, RecommendDialogBean.WindowContentBean.BooksBean> books) {
        saveBooksToShelf(books);
    }

    public void release() {
        // Delegates to the inherited clear() for the subscriptions registered through add.
        clear();
    }
}
