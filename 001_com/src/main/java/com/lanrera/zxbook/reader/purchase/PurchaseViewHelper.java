/*
 * Decides whether a locked chapter's purchase panel is shown, and with which discount offer, then
 * tracks how often each offer was shown per day. showPurchase is the entry point. It hides the
 * panel for a missing or already-readable chapter, and may first request a reward ad on an IO
 * thread before calling showAdOrPurchase. For books sold by chapter, loadUserChargeInfo loads
 * welfare data in the background once (welfareState 0, then 1, then 2). It then picks an offer
 * through findExclusiveWelfare and checkWelfare2, and renders on the main thread.
 * shouldShowWelfare reads, and recordWelfareShow writes, the same per-category preference keys, so
 * the daily cap and the counter stay consistent.
 */
package com.lanrera.zxbook.reader.purchase;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;


import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.TimeUtil;
import com.lanrera.android.util.NetworkUtil;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoLimiter;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.ReaderJumpHelper;
import com.lanrera.zxbook.reader.ReaderPresenter2;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.model.book.BaseBookInfo;
import com.lanrera.zxbook.reader.model.book.ChargeableBook;
import com.lanrera.zxbook.reader.welfare.FreeReadInfoBean;
import com.lanrera.zxbook.user.award.AdAwardBean;
import com.lanrera.zxbook.user.award.AdAwardManager;
import com.lanrera.zxbook.user.purchase.CouponsBean;
import com.lanrera.zxbook.user.purchase.ExclusiveWelfare;
import com.lanrera.zxbook.user.purchase.OrderWelfare;
import com.lanrera.zxbook.user.purchase.PurchaseInfo;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.recharge.CreditsBean;
import com.lanrera.zxbook.utils.PreferenceUtil;
import com.lanrera.zxbook.view.dialog.LoadingTransformer;

import java.util.List;
import java.util.concurrent.Callable;

public class PurchaseViewHelper {
    private static final String TAG = "PurchaseViewHelper";
    ReaderPresenter2 readerCallback;
    ChargeableBook book;
    BaseBookInfo chapter;
    int chapterIndex;
    /**
     * -1 marks an unknown user; loadUserChargeInfo shows a plain chapter view for it without
     * loading welfare.
     */
    long uid = -1;
    PurchaseView view;
    ExclusiveWelfare exclusiveWelfare;
    private PurchaseViewAdInfo adAwardHelper;
    private FreeReadInfoBean freeReadInfo;
    /**
     * 用来控制是否显示福利
     */
    private boolean showWelfare = false;
    /**
     * 0 means welfare data is not loaded, 1 means a load is in flight and 2 means the cached
     * orderWelfare and purchaseInfo can be reused; reset returns it to 0.
     */
    private int welfareState = 0;
    OrderWelfare orderWelfare;
    private PurchaseInfo purchaseInfo;
    /**
     * Holds the reward-request and welfare-load subscriptions; clear() cancels them but keeps the
     * container usable, while dispose() in release does not.
     */
    CompositeDisposable disposables = new CompositeDisposable();
    /**
     * True on the first chapter-charged call and whenever the chapter id differs from the stored
     * one; it gates both the showWelfare reset and the daily show count.
     */
    private boolean chapterChanged = true;

    public PurchaseViewHelper(PurchaseView view, ReaderPresenter2 readerCallback) {
        this.adAwardHelper = new PurchaseViewAdInfo(readerCallback);
        this.view = view;
        this.readerCallback = readerCallback;
        // The presenter receives the panel's purchase clicks directly; this helper only decides
        // what the panel shows.
        this.view.setPurchaseClickListener(readerCallback);
    }

    public void showPurchase(final ChargeableBook book, final BaseBookInfo chapter, final int chapterIndex, final long uid) {
        if (book == null || chapter == null) {
            hidePurchase();
        } else {
            if (chapter.needsPurchase()) {
                // Without a reward entry to show but with a reward still requestable, the panel is
                // built at once; otherwise the reward is requested first so the panel can include
                // its state.
                if (!this.adAwardHelper.canShowRewardEntry() && this.adAwardHelper.canRequestReward()) {
                    showAdOrPurchase(book, chapter, chapterIndex, uid, this.adAwardHelper);
                } else {
                    Disposable disposable = Observable.fromCallable(new Callable<PurchaseViewAdInfo>() {
                        @Override
                        public PurchaseViewAdInfo call() throws Exception {
                            PurchaseViewHelper.this.adAwardHelper.requestReward();
                            return PurchaseViewHelper.this.adAwardHelper;
                        }
                    }).onErrorReturn(throwable -> PurchaseViewHelper.this.adAwardHelper)
                            .subscribeOn(Schedulers.io()).compose(new LoadingTransformer<PurchaseViewAdInfo>(PurchaseViewHelper.this.view, 0))
                            .doOnNext(new Consumer<PurchaseViewAdInfo>() {
                                @Override
                                public void accept(final PurchaseViewAdInfo adInfo) throws Exception {
                                    PurchaseViewHelper.this.showAdOrPurchase(book, chapter, chapterIndex, uid, PurchaseViewHelper.this.adAwardHelper);
                                }
                            }).subscribe();
                    // Tracked so a later welfare load (clearDisposables) or release cancels this
                    // pending request.
                    disposables.add(disposable);
                }
            } else {
                this.hidePurchase();
            }
        }
    }

    private void showAdOrPurchase(ChargeableBook book, BaseBookInfo chapter, int chapterIndex, long uid, PurchaseViewAdInfo adAwardInfo) {
        // Whole-book pricing skips welfare loading entirely; only per-chapter pricing goes through
        // the welfare state machine, and any other mode hides the panel.
        if (book.isChargeByBook()) {
            this.showParent();
            this.view.showBookView(book, adAwardInfo);
        } else if (book.isChargeByChapter()) {
            this.showParent();
            //uid默认-1的时候。先显示章节信息
            this.loadUserChargeInfo(book, chapter, chapterIndex, uid, adAwardInfo);
        } else {
            this.hidePurchase();
        }
    }

    public AdAwardBean getAdAward() {
        return adAwardHelper.getAdAward();
    }

    public void clearAdAward() {
        adAwardHelper.clearAdAward();
    }

    public void hidePurchase() {
        view.hideAll();
        hideParent();
    }

    /**
     * Requires the view to be attached to a ViewGroup parent; the whole container is toggled, not
     * just the view.
     */
    private void hideParent() {
        ((ViewGroup) view.getParent()).setVisibility(View.GONE);
    }

    private void showParent() {
        ((ViewGroup) view.getParent()).setVisibility(View.VISIBLE);
    }

    private String getFreeReadTitle() {
        if (freeReadInfo != null) {
            return freeReadInfo.title;
        }
        // Used when no free-read info was fetched, either because the bill-jump check failed at
        // load time or because reset cleared it.
        return Config.CLIENT_BILL_WAKE_APP_DIALOG_DEFAULT_DESC.getValue();
    }

    public void resumeAfterAd() {
        view.showJumpApp();
        showParent();
    }

    public void refreshWelfare() {
        // The user skipped the welfare offer: re-renders from the last stored book, chapter and
        // uid without it (the flag is passed where showPurchaseView hides the welfare).
        showWelfare = true;
        view.showPurchaseView(exclusiveWelfare, showWelfare, book, chapter, chapterIndex, uid, adAwardHelper);
    }

    /**
     * 弹出框实际在这里面弹出章节付费
     */
    private void loadUserChargeInfo(final ChargeableBook book, final BaseBookInfo chapter, final int chapterIndex, final long uid, PurchaseViewAdInfo adAwardInfo) {
        // Returning here leaves the stored book, chapter and uid untouched, so refreshWelfare
        // would still render the last real-user chapter.
        if (uid == -1) {
            Logger2.info(TAG, "loadUserChargeInfo: default uid!");
            view.showChapterView(book, chapter, chapterIndex, uid, null, adAwardInfo);
            return;
        }
        chapterChanged = this.chapter == null || chapter.getId() != this.chapter.getId();
        if (chapterChanged) {
            // A skipped welfare offer shows again on the next locked chapter.
            showWelfare = false;
        }
        // These fields must be stored before any welfare lookup, because checkWelfare2 counts
        // unpaid chapters from this.book and this.chapter.
        this.book = book;
        this.chapter = chapter;
        this.chapterIndex = chapterIndex;
        this.uid = uid;
        // The new chapter is already stored above, and the in-flight load renders from these
        // fields rather than its captured arguments, so it shows the latest chapter.
        if (this.welfareState == 1) {
            return; //loading
        }
        // Recomputed from the cached orderWelfare without a network call, since daily counts and
        // the number of unpaid chapters can change between chapters.
        if (welfareState == 2) {
            //已经加载好福利且已经查找过特殊礼包
            ExclusiveWelfare welfare = null;
            if (orderWelfare != null) {
                exclusiveWelfare = findExclusiveWelfare(orderWelfare, uid);
                welfare = exclusiveWelfare;
                recordWelfareShow(exclusiveWelfare != null ? exclusiveWelfare.type : null);
            }
            view.showPurchaseView(welfare, showWelfare, this.book, this.chapter, this.chapterIndex, this.uid, adAwardInfo);
        } else {
            Logger2.info(TAG, "loadUserChargeInfo: load welfare!");
            // Set before subscribing so repeated calls during the load return early at the state-1
            // check.
            welfareState = 1;
            view.showLoading();
            // This also cancels a reward request still pending from showPurchase, so that
            // request's panel rendering never happens.
            clearDisposables();
            // Runs on an IO thread and writes the shared fields; the main-thread callback below
            // reads them only after observeOn.
            Disposable disposable = Observable.fromCallable((Callable<Boolean>) () -> {
                if (ReaderJumpHelper.isNeedShowBillJump() && ReaderJumpHelper.canShowBillJump()) {
                    freeReadInfo = PurchaseManager.getInstance().getFreeReadInfo();
                    Logger2.debug(TAG, "get has free read from server : " + freeReadInfo);
                }
                orderWelfare = PurchaseManager.getInstance().getOrderWelfare();
                //准备商品列表
                purchaseInfo = PurchaseManager.getPurchaseInfo(uid, book.getBookId(), true);
                ExclusiveWelfare welfare = findExclusiveWelfare(orderWelfare, uid);
                if (welfare == null) {
                    return false;
                }
                exclusiveWelfare = welfare;
                return true;
            })
                    .onErrorReturnItem(false)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(success -> {
                                welfareState = 2;
                                view.dismissLoading();
                                ExclusiveWelfare welfare = exclusiveWelfare;
                                // On false the panel shows no offer, even if exclusiveWelfare
                                // still holds one from an earlier load.
                                if (!success) {
                                    welfare = null;
                                }
                                //category目前仅用于限频统计
                                String category = success ? welfare.type : null;
                                recordWelfareShow(category);
                                view.showPurchaseView(welfare, showWelfare, this.book, this.chapter, this.chapterIndex, this.uid, adAwardInfo);
                                // There are three outcomes: a hint with the free-read title, a
                                // hint with a null title when the jump is needed but not allowed,
                                // or no hint.
                                if (ReaderJumpHelper.isNeedShowBillJump()) {
                                    if (ReaderJumpHelper.canShowBillJump()){
                                        view.showJumpAppHint(getFreeReadTitle());
                                    } else {
                                        view.showJumpAppHint(null);
                                    }
                                } else {
                                    view.hideJumpAppHint();
                                }
                            }
                    ).subscribe();
            disposables.add(disposable);
        }
    }

    public void release() {
        this.hidePurchase();
        if (this.adAwardHelper != null) {
            this.adAwardHelper.release();
        }
        // After dispose() any disposable added later is disposed immediately, so this helper
        // should not be reused after release.
        disposables.dispose();
    }

    /**
     * Forces the next chapter-charged call to refetch everything; showWelfare, stored chapter and
     * subscriptions are untouched, and an in-flight load still sets the state to 2 when it
     * finishes.
     */
    public void reset() {
        this.exclusiveWelfare = null;
        this.welfareState = 0; //重置福利状态
        this.freeReadInfo = null;
        this.orderWelfare = null;
        this.purchaseInfo = null;
    }

    private int getNeedBuyCount() {
        return readerCallback.countUnpaidChapters(this.book, this.chapter);
    }

    public boolean isChapterBuyable(BaseBookInfo chapterInfo) {
        // Free chapters are never buyable; a null purchaseInfo (not loaded yet, or reset) treats
        // every paid chapter as not yet bought.
        return chapterInfo.getPrice() != 0 &&
                (purchaseInfo == null || !purchaseInfo.hasBuyChapter(chapterInfo.getChapterIndex()));
    }

    private void clearDisposables() {
        disposables.clear();
    }

    public ExclusiveWelfare getExclusiveWelfare() {
        return exclusiveWelfare;
    }

    public boolean isViewShowing() {
        // Returns the view's auto-buy flag.
        return view.isChapterAutoBuy();
    }

    public void refreshProgress(int newPrice) {
        // Uses the current offer and the last stored chapter, so it reflects the most recent
        // loadUserChargeInfo call.
        view.updateChapterPurchase(newPrice, exclusiveWelfare, chapter);
    }

    public void onPaymentRefresh() {
        view.applyTheme();
    }

    /**
     * 为用户寻找限时特惠
     */
    @Nullable
    private ExclusiveWelfare findExclusiveWelfare(OrderWelfare orderWelfare, long uid) {
        if (orderWelfare == null) {
            Logger2.debug(TAG, "getExclusiveWelfare: orderWelfare null");
            return null;
        }
        ExclusiveWelfare result = null;
        try {
            // Special packages apply only to users with no recorded payment whose purchase status
            // is 2 or 3. Only the first two packages are tried, each against its daily show cap.
            if (!PurchaseManager.getInstance().hasPaid(this.uid)) {
                if (2 == orderWelfare.userPurchaseStatus || 3 == orderWelfare.userPurchaseStatus) {
                    List<ExclusiveWelfare> specialPackages = orderWelfare.purchaseUserPlanVo.specialPackages;
                    if (specialPackages != null) {
                        if (specialPackages.size() > 0 && shouldShowWelfare(specialPackages.get(0))) {
                            result = specialPackages.get(0);
                        } else if (specialPackages.size() > 1 && shouldShowWelfare(specialPackages.get(1))) {
                            result = specialPackages.get(1);
                        }
                    }
                }

            }
            // A package under its cap is still dropped when the unpaid chapter count does not
            // reach its threshold, which lets the coupon search run.
            if (result != null && !checkWelfare2(result)) {
                result = null;
            }
            //未成功寻找到限时特惠就寻找优惠券
            if (result == null) {
                CreditsBean creditsBean = PurchaseManager.getInstance().getCachedCredits(uid);
                // A null plan or credits cache throws here; the catch logs it and the method
                // returns whatever was found before.
                CouponsBean firstCoupon = findMatchingCoupon(orderWelfare.purchaseUserPlanVo.coupons, creditsBean.totalAmount);
                if (firstCoupon != null) {
                    //存在优惠券
                    result = new ExclusiveWelfare();
                    result.type = "coupon";
                    result.couponsBean = firstCoupon;
                }
            }
        } catch (Exception e) {
            Logger2.error(TAG, "getExclusiveWelfare: fail", e);
        }
        // Re-checked so a synthesized coupon must also meet its chapter requirement. Example: a
        // coupon needing 10 chapters with 4 unpaid gives null.
        return !checkWelfare2(result) ? null : result;
    }


    /**
     * 记录展示过的限时福利/首充福利
     */
    public void recordWelfareShow(String category) {
        // Coupons are never counted. A chapter shown twice, or a re-render of the same chapter,
        // counts once because chapterChanged is false the second time.
        if (category == null || !chapterChanged) { //仅章节变化情况下才统计曝光
            return;
        }
        if (!"chapter".equals(category) && !"first_recharge".equals(category)) {
            return;
        }
        long nowTime = TimeUtil.getToday();//当前时间 凌晨时间戳
        long lastShowTime = PreferenceUtil.getLong("last_show_time_" + category);
        // -1 is treated as never shown. Example: two shows today give a count of 2, and the first
        // show tomorrow resets it to 1 with tomorrow's timestamp.
        if (lastShowTime != -1) {
            if (nowTime != lastShowTime) {//如果上次展示时间<今天日期，表示今天首次展示福利
                PreferenceUtil.putInt("today_show_num_" + category, 1);
                PreferenceUtil.putLong("last_show_time_" + category, nowTime);
                //如果是今天首次展示福利，更新时间戳和展示次数
                Logger2.debug(TAG, "welfareShowCount: 1");
            } else {
                int showNum = PreferenceUtil.getInt("today_show_num_" + category);
                PreferenceUtil.putInt("today_show_num_" + category, ++showNum);
                //如果此次展示是今天中的多次展示之一，更新展示次数
                Logger2.debug(TAG, "welfareShowCount: " + showNum);
            }
        } else {//比如第一次展示时，更新时间戳和展示次数
            PreferenceUtil.putInt("today_show_num_" + category, 1);
            PreferenceUtil.putLong("last_show_time_" + category, nowTime);
            Logger2.debug(TAG, "welfareShowCount: 1");
        }

    }

    /**
     * 返回是否展示
     */
    public boolean shouldShowWelfare(ExclusiveWelfare welfare) {
        // Only reads the counters that recordWelfareShow writes, and ignores chapter thresholds,
        // which checkWelfare2 handles.
        if (welfare == null) {
            return false;
        }
        //展示的限时特惠类型
        final String category = welfare.type;
        final int allowedShowCount = welfare.showTimes;//允许当天展示的次数
        long nowTime = TimeUtil.getToday();//当前时间 凌晨时间戳
        long lastShowTime = PreferenceUtil.getLong("last_show_time_" + category);//上次展示时间 凌晨时间戳
        if (lastShowTime == -1) {//说明是第一次展示该类型的限时特惠
            return true;
        } else {
            if (nowTime != lastShowTime) {//如果上次展示时间<今天日期，表示今天首次展示福利
                return true;
            } else {
                int showNum = PreferenceUtil.getInt("today_show_num_" + category);//今天目前已展示次数
                // Example: showTimes 3 with 2 shows today gives true; with 3 shows it gives false;
                // showTimes 0 blocks it for the rest of the day.
                return allowedShowCount > showNum;
            }
        }
    }

    private boolean checkWelfare2(ExclusiveWelfare welfare) {
        if (welfare == null) {
            return false;
        }
        int style = getWelfareTypeCode(welfare);

        // Styles not accepted by the welfare view are rejected before any chapter counting.
        if (!PurchaseChapterWelfareView.isValidWelfareStyle(style)) {
            return false;
        }
        //购买章节数
        int needBuy = getNeedBuyCount();
        switch (style) {
            case 1:
                //章节限时特惠
                Logger2.debug(TAG, "checkWelfare() returned: " +
                        "needBuy: " + needBuy + ", value=" + welfare.value);
                // Example: value 5 with 3 unpaid chapters rejects the offer; with 5 or more it
                // passes.
                return needBuy >= welfare.value;
            case 2:
                //首充福利
                return true;
            case 3:
                return welfare.couponsBean != null && needBuy >= welfare.couponsBean.chapters;
            default:
                return false;
        }
    }

    private CouponsBean findMatchingCoupon(List<CouponsBean> coupons, int totalAmount) {
        if (coupons == null) {
            return null;
        }
        for (CouponsBean item : coupons) {
            // Both bounds are inclusive and the first match in list order wins. Example: range 0
            // to 100 matches a total of 100 but not 101.
            if (totalAmount >= item.start && totalAmount <= item.end) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns 1 for chapter, 2 for first recharge, 3 for coupon and -1 for null or unknown types;
     * checkWelfare2 switches on these codes.
     */
    public static int getWelfareTypeCode(ExclusiveWelfare welfare) {
        if (welfare == null) {
            return -1;
        }
        String welfareType = welfare.getWelfareType();
        if ("first_recharge".equals(welfareType)) {
            return 2;
        } else if ("chapter".equals(welfareType)) {
            return 1;
        } else if ("coupon".equals(welfareType)) {
            return 3;
        } else {
            return -1;
        }
    }

    static void onAwardClick(Context context) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtil.showShortToast(R.string.net_exception_toast);
            return;
        }
        // A true result means the cooldown blocks the video; the click is then not recorded as a
        // stat.
        if (RewardVideoLimiter.getInstance().checkCooldownAndNotify(true, true)) {
            return;
        }
        AdAwardManager.getInstance().openReadTimeVideo(context, "reader");
        StatsUtils.onEvent("reader_ad_award_click", "reader", null);
    }

    static void onAwardExpose() {
        StatsUtils.onEvent("reader_ad_award_expose", "reader", null);
    }

    /**
     * 竖屏状态才选中 横屏非选中
     */
    static void updateSelectedState(View itemView) {
        boolean selected = ReadingConfig.getInstance().isReaderLandscape();
        if (selected) {
            itemView.setSelected(false);
        } else {
            itemView.setSelected(true);
        }
    }

    public AdAwardBean getRewardAd() {
        return adAwardHelper.fetchAdAward();
    }

    public void markChapterBought(BaseBookInfo bookInfo) {
        if (purchaseInfo != null) {
            // Keeps isChapterBuyable accurate for this chapter index without a refetch; before
            // welfare data loads this does nothing.
            purchaseInfo.markBuyChapter(bookInfo.getChapterIndex());
        }
    }
}
