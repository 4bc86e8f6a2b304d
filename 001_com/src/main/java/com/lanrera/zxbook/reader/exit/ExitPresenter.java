/*
 * Decides whether to show an exit-time promotional window over the reader, picks which one, shows
 * it, and handles what the user does in it. show() loads a DialogBean on an IO thread into the
 * volatile dialogBean field. isShowing() later reads that field through getAvailableWindow(),
 * which filters candidate windows by per-key display counts in ExitCounter, by the current chapter
 * and by the book's charging mode, then opens an ExitDialog and logs statistics. onAction,
 * onPayAction and setDismissible handle the follow-ups: routing to a link, claiming gift credits,
 * starting a recharge, and after a successful recharge buying gift chapters, with a retry dialog
 * if that purchase fails. isShowing works only from whatever show() last stored, so show() has to
 * finish first.
 */
package com.lanrera.zxbook.reader.exit;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;


import android.content.DialogInterface;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.android.util.ChannelUtil;
import com.lanrera.android.util.PackageUtil;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.common.pay.PayType;
import com.lanrera.zxbook.common.router.UriRouter;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.ReaderPresenter2;
import com.lanrera.zxbook.reader.model.BookModel2;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.book.BaseBookInfo;
import com.lanrera.zxbook.reader.model.book.ChargeableBook;
import com.lanrera.zxbook.user.account.UserInfo;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.purchase.PurchaseException;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.purchase.PurchaseResult;
import com.lanrera.zxbook.user.purchase.RechargeParam;
import com.lanrera.zxbook.user.recharge.RechargeActivity;
import com.lanrera.zxbook.user.recharge.RechargePlanBean;
import com.lanrera.zxbook.utils.LoggingObserver;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.dialog.CommonDialog;
import com.lanrera.zxbook.view.dialog.LoadingDialog;
import com.lanrera.zxbook.view.dialog.LoadingTransformer;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ExitPresenter implements ExitController {
    private final ReaderActivity activity;
    /**
     * 当前弹窗
     */
    private ExitDialog exitDialog;
    /**
     * 是否已经展示过
     */
    private boolean shown = false;
    /**
     * Set only by hide(). Only while it is true does getAvailableWindow look at the recharge
     * window before the recommendation list.
     */
    private boolean rechargeTriggered = false;
    /**
     * 是否有兑换资格
     */
    private volatile boolean redeem;
    /**
     * Display counts per window key. showWindow increments a key each time its window is shown,
     * and isWindowValid compares that count against the window's own limit.
     */
    private ExitCounter exitStore;
    /**
     * 获取弹窗数据
     */
    private volatile DialogBean dialogBean;
    /**
     * 是否已充值
     */
    private boolean balanceEnough;
    private final FragmentManager fragmentManager;
    private final ReaderPresenter2 readerView;
    /**
     * 当前选中窗口数据
     */
    private ExitWindowData selectedWindow;
    /**
     * Holds the purchase subscriptions created by buyByChapter.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The display counter is opened under the "reader_exit" name, and the fragment manager is
     * captured once for every later dialog.
     */
    public ExitPresenter(ReaderActivity activity, ReaderPresenter2 readerView) {
        this.activity = activity;
        this.fragmentManager = activity.getSupportFragmentManager();
        this.exitStore = new ExitCounter(activity, "reader_exit");
        this.readerView = readerView;
    }

    @Nullable
    private static ExitWindowData createWindow(RecommendDialogBean.WindowContentBean windowContent, boolean markExpose, boolean fromReader) {
        if (windowContent == null) {
            return null;
        }
        // Window types that ExitWindowConfig.WindowType does not recognise produce no window.
        if (ExitWindowConfig.WindowType.fromType(windowContent.windowType) == null) {
            return null;
        }

        return new ExitWindowData(windowContent, markExpose, fromReader);
    }

    /**
     * Channels that pass isRedeemChannel read REDEEM_CBOOK, and every other channel reads
     * REDEEM_MEIZU.
     */
    public static boolean isRedeemEnabled() {
        return (isRedeemChannel() ? Config.REDEEM_CBOOK : Config.REDEEM_MEIZU).getBooleanValue();
    }

    /**
     * True only when the build is none of the three channels checked here.
     */
    private static boolean isRedeemChannel() {
        return !ChannelUtil.isMeizu()
                && !ChannelUtil.isHuawei()
                && !BuildFlags.isVivoChannel;
    }

    @Override
    public void show() {
        // The callable picks the bean in three ways. A user without redeem eligibility gets EMPTY.
        // An eligible user who has paid or recharged gets the book's exit window, or EMPTY when no
        // book is loaded. An eligible user who has never paid gets the new-user gift window. The
        // empty subscribe callbacks exist only to consume the result and any error.
        Observable.fromCallable((Callable<DialogBean>) () -> {
            redeem = ExitRepository.checkRedeemUser();
            if (redeem) {
                long userId = UserManager.getInstance().getCurrentUserId();
                UserInfo userInfo = UserManager.getInstance().getUserInfo(userId);
                if (PurchaseManager.getInstance().hasPaid(userId) || userInfo.hadRecharge) {
                    if (readerView.getBook() != null) {
                        return ExitRepository.getBookExitWindow(readerView.getBook().getBookId());
                    }
                } else {
                    return ExitRepository.getNewUserGiftWindow();
                }
            }
            return DialogBean.EMPTY;
        }).subscribeOn(Schedulers.io()).doOnNext((bean) -> {
            dialogBean = bean;
        }).doOnError((Consumer<Throwable>) (throwable) -> {
            dialogBean = DialogBean.EMPTY;
        }).subscribe((Consumer<DialogBean>) (bean) -> {
        }, (Consumer<Throwable>) (throwable) -> {
        });
    }

    /**
     * Returns the single window to show, or null when none qualifies.
     */
    @Nullable
    public ExitWindowData getAvailableWindow() {
        DialogBean dialog = dialogBean;

        if (DialogBean.isEmpty(dialog)) {
            return null;
        }

        // Recharged branch: only the book window is tried. It must be valid, not blocked, and
        // grant no more gift chapters than are still unpaid. For example, 3 gift chapters with 5
        // unpaid returns the window, while 6 gift chapters returns null.
        if (dialog.hasRecharged && dialog.window != null && dialog.window.hasWindow) {
            ExitWindowData window = createWindow(dialog.window.windowContent, dialog.markExpose(), true);
            if (isWindowValid(window) && !isRechargeBlocked(window)) {
                if (window.getGiftChapters() <= readerView.getUnpaidChapterCount()) {
                    return window;
                }
            }
        } else {
            ExitWindowData rechargeWindow = null;
            boolean shouldShowRecommend = true;
            // The recharge window is tried only after hide() has run.
            if (rechargeTriggered
                    && dialog.rechargeWindow != null
                    && dialog.rechargeWindow.hasWindow
                    && dialog.rechargeWindow.windowContent != null) {
                ExitWindowData window = createWindow(dialog.rechargeWindow.windowContent, dialog.markExpose(), false);
                if (isWindowValid(window)) {
                    // A recharge window that is blocked, or that gifts more chapters than remain
                    // unpaid, also suppresses every recommendation. A recharge window that fails
                    // isWindowValid does not suppress them.
                    if (isRechargeBlocked(window) || window.getGiftChapters() > readerView.getUnpaidChapterCount()) {
                        shouldShowRecommend = false;
                    } else {
                        rechargeWindow = window;
                    }
                }
            }

            // The first recommendation in list order that has a window, passes validation and is
            // not blocked wins.
            if (shouldShowRecommend && rechargeWindow == null && dialog.windows != null) {
                List<RecommendDialogBean> recommendBeans = dialog.windows;

                for (int i = 0; i < recommendBeans.size(); i++) {
                    RecommendDialogBean recommendDialogBean = recommendBeans.get(i);
                    if (recommendDialogBean == null || !recommendDialogBean.hasWindow) {
                        continue;
                    }

                    ExitWindowData window = createWindow(recommendDialogBean.windowContent, dialog.markExpose(), false);
                    if (isWindowValid(window)) {
                        if (!isRechargeBlocked(window)) {
                            return window;
                        }
                    }
                }
            }

            // Reached with the accepted recharge window when the loop was skipped, or with null
            // when no recommendation qualified.
            return rechargeWindow;
        }

        return null;
    }

    @Override
    public void hide() {
        // Only sets the flag. It does not close the dialog.
        rechargeTriggered = true;
    }

    @Override
    public void setRecharged(boolean isRecharged) {
        balanceEnough = isRecharged;
    }

    @Override
    public void dismiss() {
        // Reloads the window data through show(), so the next isShowing works from fresh data.
        show();
    }

    @Override
    public boolean isShowing() {
        // Once a window has been shown, every later call returns false, because nothing shown here
        // resets shown.
        if (shown) {
            return false;
        }

        Map<String, String> map = new HashMap<>();

        map.put("redeem", String.valueOf(redeem));
        map.put("preview", String.valueOf(isPreview(readerView)));

        // With enough balance no window is opened, shown stays false, and only balance_enough is
        // logged alongside redeem and preview.
        if (balanceEnough) {
            map.put("balance_enough", String.valueOf(balanceEnough));
        } else {
            ExitWindowData window = showWindow();
            shown = window != null;
            if (shown) {
                map.put("had_recharge", String.valueOf(window.isFromReader()));
                map.put("key", String.valueOf(window.uniqueKey));
                map.put("type", String.valueOf(window.windowType));
                map.put("window_id", String.valueOf(window.getWindowId()));
            }

            map.put("shown", String.valueOf(shown));
        }

        StatsUtils.onEvent("redeem_dialog_check", "reader", map);
        return shown;
    }

    /**
     * Reports isAvailable of the current chapter. It is false for chapters that are not
     * BaseBookInfo.
     */
    private boolean isPreview(ReaderPresenter2 readerView) {
        Chapter chapter = readerView.getChapterManager().getCurrentChapter();
        if (chapter instanceof BaseBookInfo) {
            return ((BaseBookInfo) chapter).isAvailable();
        }

        return false;
    }

    /**
     * 展示弹窗
     *
     * @return 展示的弹窗数据，没有可展示的弹窗时为 null
     */
    private ExitWindowData showWindow() {
        // The counter is incremented after the dialog opens, so this display counts toward the
        // limit on the next check.
        ExitWindowData window = getAvailableWindow();

        if (window == null) {
            return null;
        }

        exitDialog = ExitDialog.showDialog(getFragmentManager(), window);
        exitDialog.setController(this);

        exitStore.increment(window.uniqueKey);
        // Clears the special-user mark on every display; only the LINK action in onAction sets it
        // back to true.
        window.markSpecialUser(false);

        return window;
    }

    /**
     * Rejects null windows, windows over their display limit, chapters that are not BaseBookInfo,
     * and chapters where isEmpty2 or isAvailable is false. On success it also writes the chapter
     * title into the window as a side effect.
     */
    private boolean isWindowValid(ExitWindowData window) {
        if (window == null) {
            return false;
        }

        String uniqueKey = window.uniqueKey;
        int count = exitStore.getCount(uniqueKey);

        if (!window.isWithinLimit(count)) {
            return false;
        }

        Chapter chapter = readerView.getChapterManager().getCurrentChapter();
        if (!(chapter instanceof BaseBookInfo)) {
            return false;
        }
        BaseBookInfo baseBookInfo = (BaseBookInfo) chapter;
        if (!chapter.isEmpty2() || !baseBookInfo.isAvailable()) {
            return false;
        }

        window.setExtraInfo(chapter.getTitle());

        return true;
    }

    /**
     * A missing book blocks every window. For a pay-by-book ChargeableBook, any window with gift
     * chapters is blocked, while a window with 0 gift chapters still passes.
     */
    private boolean isRechargeBlocked(ExitWindowData window) {
        BookModel2 book = readerView.getBook();
        if (book == null) {
            return true;
        }

        return book instanceof ChargeableBook
                && ((ChargeableBook) book).isPayByBook()
                && window.getGiftChapters() > 0;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    @Override
    public void onClose() {
        hideDialog();
    }

    /**
     * exitDialog stays null until showWindow has run, hence the check.
     */
    private void hideDialog() {
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
    }

    @Override
    public void onAction(ExitWindowData window) {
        String url = window.url;

        if (window.windowType == ExitWindowConfig.WindowType.RECEIVE) {
            if (!TextUtils.isEmpty(url)) {
                UriRouter.route(activity, Uri.parse(url));
                exitDialog.dismiss();
            } else {
                receiveReward();
            }
        } else if (window.windowType == ExitWindowConfig.WindowType.LINK) {
            UriRouter.route(activity, Uri.parse(url));
            window.markSpecialUser(true);
            exitDialog.dismiss();
        } else if (window.windowType == ExitWindowConfig.WindowType.MAIN) {
            if (!TextUtils.isEmpty(url)) {
                UriRouter.route(activity, Uri.parse(url));
            } else {
                MainActivity.start(activity);
            }
            exitDialog.dismiss();
        } else {
            exitDialog.dismiss();
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("key", window.uniqueKey);
        map.put("type", String.valueOf(window.windowType));
        map.put("window_id", String.valueOf(window.getWindowId()));
        StatsUtils.onEvent("redeem_tips_page_click", "reader", map);
    }

    private void receiveReward() {
        // The LoadingTransformer wraps the request with a loading dialog. A nonzero result is
        // treated as credits received and passed to setBalance. A zero result or an error shows
        // the failure toast, and LoggingObserver is the final subscriber.
        Observable.fromCallable((Callable<Integer>) () -> ExitRepository.receiveNewUserGiftCredits())
                .subscribeOn(Schedulers.io())
                .compose(new LoadingTransformer<Integer>(() -> new LoadingDialog(activity, "正在领取..")))
                .doOnError((Consumer<Throwable>) (throwable) -> {
                    ToastUtil.showShortToast("领取失败");
                })
                .doOnNext((Integer result) -> {
                    if (result != 0) {
                        exitDialog.dismiss();
                        readerView.setBalance(result);
                        ToastUtil.showShortToast("领取成功");
                    } else {
                        ToastUtil.showShortToast("领取失败");
                    }
                }).subscribe(new LoggingObserver());
    }

    @Override
    public void onPayAction(ExitWindowData window, PayType payType) {
        if (window.packageInfo == null) {
            return;
        }

        String pkgName = null;
        if (PayType.WX == payType) {
            pkgName = "com.tencent.mm";
        } else if (PayType.ALI == payType) {
            pkgName = "com.eg.android.AlipayGphone";
        }

        // If the app needed for the pay type is missing, a one-button dialog appears and
        // selectedWindow is left unchanged.
        if (!TextUtils.isEmpty(pkgName) && !PackageUtil.isPackageInstalled(activity, pkgName)) {
            new CommonDialog.Builder(activity)
                    .setTitle("请先安装应用")
                    .setPositiveButton(R.string.confirm)
                    .setPositiveColor(ResourceUtil.getColor3(R.color.color_black_40))
                    .setOnClickListener((dialog, which) -> dialog.dismiss())
                    .show();
            return;
        }

        this.selectedWindow = window;

        RechargePlanBean.PackagesBean bean = window.packageInfo;
        // The recharge parameters come from the window's package plus the window id, so
        // setDismissible can later report the same plan and package.
        RechargeParam param = new RechargeParam(
                payType,
                payType.getChannel(),
                bean.planId,
                bean.id,
                bean.money,
                bean.credits,
                bean.creditsGift,
                window.getWindowId());
        RechargeActivity.startDialog(activity, param, 3006);

        HashMap<String, String> map = new HashMap<>();
        map.put("key", window.uniqueKey);
        map.put("type", String.valueOf(window.windowType));
        map.put("window_id", String.valueOf(window.getWindowId()));
        map.put("package_id", String.valueOf(bean.id));
        map.put("plan_id", String.valueOf(bean.planId));
        StatsUtils.onEvent("redeem_click_recharge", "reader", map);
    }

    @Override
    public void setDismissible(boolean isPurchased) {
        if (isPurchased) {
            exitDialog.dismiss();
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("result", String.valueOf(isPurchased));

        ExitWindowData window = selectedWindow;
        if (window == null) {
            Logger2.error("ExitReaderPresenter", "chargeFinished: dialog is null!!!");
        } else {
            RechargePlanBean.PackagesBean bean = window.packageInfo;
            if (isPurchased && bean.giftChapters != 0) {
                buyByChapter(bean, window.getWindowId());
            }

            map.put("key", window.uniqueKey);
            map.put("type", String.valueOf(window.windowType));
            map.put("window_id", String.valueOf(window.getWindowId()));
            map.put("plan_id", String.valueOf(bean.planId));
            map.put("package_id", String.valueOf(bean.id));
            map.put("chapters_number", String.valueOf(bean.giftChapters));
        }

        StatsUtils.onEvent("redeem_recharge_finish", "reader", map);
    }

    /**
     * Returns silently for a book that is not a ChargeableBook or a current chapter that is not
     * BaseBookInfo. The current chapter is the chapter id sent to the purchase.
     */
    private void buyByChapter(RechargePlanBean.PackagesBean bean, int windowId) {
        BookModel2 book = readerView.getBook();
        if (!(book instanceof ChargeableBook)) {
            return;
        }

        ChargeableBook chargeableBook = (ChargeableBook) book;
        Chapter chapter = chargeableBook.getCurrentChapter();
        if (!(chapter instanceof BaseBookInfo)) {
            return;
        }
        final BaseBookInfo firstChapter = (BaseBookInfo) chapter;

        if (chargeableBook.isBuyDisable()) {
            ToastUtil.showShortToast(Config.BUY_DISABLE_TIPS.getValue());
            return;
        }

        // The statistics map is built once before the request, and both the success and the error
        // events reuse it.
        HashMap<String, String> map = new HashMap<>();
        map.put("money", String.valueOf(bean.money));
        map.put("value", String.valueOf(bean.giftChapters));
        map.put("window_id", String.valueOf(windowId));
        map.put("package_id", String.valueOf(bean.id));
        map.put("plan_id", String.valueOf(bean.planId));
        map.put("new_user", String.valueOf(UserManager.getInstance().getUserInfo(readerView.getUserId()).newUser));

        Disposable disposable = Observable.fromCallable((Callable<PurchaseResult>) () -> PurchaseManager.getInstance().buyRedeemWelfare(
                chargeableBook.getBookId(),
                firstChapter.getChapterId(),
                bean.money,
                bean.id))
                .subscribeOn(Schedulers.io())
                .doOnNext((result) -> {
                    readerView.addToShelf("buy_by_chapter");
                    PurchaseManager.getInstance().updateCachedCoins(result.remainingCredits, readerView.getUserId());
                    if (!result.success) {
                        throw new PurchaseException(1002, result);
                    }
                    Logger2.info("ExitReaderPresenter", "buyRedeemWelfare:  success!");
                })
                .compose(new LoadingTransformer(() -> new LoadingDialog(activity, AppHelper.getContext().getString(R.string.purchasing))))
                .subscribe((Consumer<PurchaseResult>) (result) -> {
                    // Reloading the book shows the newly bought chapters.
                    readerView.reloadBook();
                    StatsUtils.onEvent("redeem_welfare_buy_success", "reader", map);
                }, (Consumer<Throwable>) (throwable) -> {
                    Logger2.error("ExitReaderPresenter", "buyRedeemWelfare error!: ", throwable);
                    StatsUtils.onEvent("redeem_welfare_buy_error", "reader", map);
                    showBuyRetry(bean, windowId);
                });

        disposables.add(disposable);
    }

    /**
     * The dialog cannot be cancelled. Its listener reruns buyByChapter with the same package and
     * window id and dismisses only on the positive button, so each further failure opens a new
     * retry dialog.
     */
    private void showBuyRetry(RechargePlanBean.PackagesBean bean, int windowId) {
        new CommonDialog.Builder(activity)
                .setMessage(R.string.welfare_retry)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveColor(activity.getResources().getColor(R.color.theme_color))
                .setPositiveButton(R.string.retry)
                .setOnClickListener((dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        buyByChapter(bean, windowId);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void setNightMode(boolean balanceEnough) {
        HashMap<String, String> map = new HashMap<>();

        map.put("balance_enough", String.valueOf(balanceEnough));
        map.put("redeem", String.valueOf(redeem));

        StatsUtils.onEvent("reader_exit", "reader", map);
    }

    @Override
    public void updateReaderState(BookModel2 book) {
    }
}
