/*
 * Tracks whether the chapter purchase page may offer a rewarded video that grants coins, and
 * claims the reward once such a video ends. requestReward loads the free-read award, the coin
 * configuration and the user's receive status; canReceiveCoin and isAwardReceivable combine these
 * with the current chapter. claimAward marks the chapter and opens the video. The AdHelper
 * callback onRewardVideoFinished then claims the coins on an IO thread, updates the cached balance
 * and asks the reader to refresh. The constructor registers with AdHelper, so release must run to
 * unregister and cancel pending work.
 */
package com.lanrera.zxbook.reader.purchase;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;


import android.content.Context;
import android.support.annotation.NonNull;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.network.ApiClient;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.ad.AdHelper;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoAwardInfo;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoListener;
import com.lanrera.zxbook.base.config.DeviceSupportChecker;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.ReaderPresenter2;
import com.lanrera.zxbook.reader.ad.ReaderVideoRewardReceiveResult;
import com.lanrera.zxbook.reader.ad.ReaderVideoRewardReceiveStatus;
import com.lanrera.zxbook.reader.ad.ReaderVideoRewardService;
import com.lanrera.zxbook.reader.model.BookModel2;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.book.ChargeableBook;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.award.AdAwardBean;
import com.lanrera.zxbook.user.award.AdAwardManager;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

public class PurchaseViewAdInfo implements RewardVideoListener {

    /**
     * Server count of rewards already taken; it is compared with coinConfig.rate and raised
     * locally after each successful claim.
     */
    ReaderVideoRewardReceiveStatus receiveStatus;
    /**
     * Set by the first requestReward that passes the feature check; nothing in this class sets it
     * back to false, so later requestReward calls return early.
     */
    private boolean rewarding;
    private AdAwardBean adAward;
    private CompositeDisposable disposable = new CompositeDisposable();
    private final ReaderPresenter2 reader;
    /**
     * Chapter indexes whose coin video was started. An index is added in claimAward and removed
     * again if the video fails, so a chapter loses the entry after a successful watch until
     * release clears the set.
     */
    Set<Integer> rewardedChapters = new HashSet<>();
    CoinRewardVideoConfig coinConfig;

    public PurchaseViewAdInfo(ReaderPresenter2 reader) {
        this.reader = reader;
        AdHelper.getInstance().addRewardVideoListener(this);
    }

    /**
     * Clearing the disposables cancels a claim still in flight; without removing the listener,
     * AdHelper keeps delivering callbacks to this object.
     */
    public void release() {
        rewardedChapters.clear();
        disposable.clear();
        AdHelper.getInstance().removeRewardVideoListener(this);
    }

    public synchronized boolean canRequestReward() {
        return !isFeatureEnabled() || rewarding;
    }

    /**
     * Runs the award lookup and both server calls on the calling thread while holding this
     * object's lock. The receive status is fetched only when a coin config was obtained.
     */
    public synchronized void requestReward() {
        if (!isFeatureEnabled() || rewarding) {
            return;
        }
        rewarding = true;
        fetchAdAward();
        loadCoinConfig();
        if (coinConfig != null) {
            loadReceiveStatus();
        }
    }

    public AdAwardBean fetchAdAward() {
        adAward = AdAwardManager.getInstance().loadReadFreeTime();
        return adAward;
    }

    public AdAwardBean getAdAward() {
        return adAward;
    }


    public void clearAdAward() {
        adAward = null;
    }

    public static boolean isFeatureEnabled() {
        return DeviceSupportChecker.isVideoSupported();
    }

    /**
     * A non-success response leaves coinConfig as it was, while an exception clears it.
     */
    private void loadCoinConfig() {
        try {
            HttpResultBean<CoinRewardVideoConfig> response = ApiClient.getInstance().getService(ReaderVideoRewardService.class)
                    .getCoinConfig("purchase_order_page");
            if (response.isSuccess()) {
                coinConfig = response.getValue();
            }
        } catch (Exception e) {
            coinConfig = null;
        }
    }

    /**
     * Any failure, including a non-success response, clears coinConfig rather than receiveStatus,
     * which makes canReceiveCoin return false.
     */
    private void loadReceiveStatus() {
        try {
            HttpResultBean<ReaderVideoRewardReceiveStatus> response = ApiClient.getInstance().getService(ReaderVideoRewardService.class)
                    .receiveStatus("purchase_order_page");
            if (!response.isSuccess()) {
                throw new Exception(response.getMessage());
            }
            this.receiveStatus = response.getValue();
        } catch (Exception e) {
            coinConfig = null;
        }
    }


    /**
     * True only for a ChargeableBook whose taskAward flag is set and whose loaded award says it
     * can be received; adAward is null until fetchAdAward runs.
     */
    public boolean isAwardReceivable() {
        boolean featureEnabled = isFeatureEnabled();
        if (!featureEnabled) {
            return false;
        }
        BookModel2 book = reader.getBookModel();
        if (book instanceof ChargeableBook) {
            return ((ChargeableBook) book).taskAward && adAward != null && adAward.canReceive;
        }
        return false;
    }

    public boolean hasValidAward() {
        return adAward != null && !adAward.hasExpired();
    }

    public boolean canShowRewardEntry() {
        return isAwardReceivable() || canReceiveCoin();
    }

    public boolean canReceiveCoin() {
        boolean featureEnabled = isFeatureEnabled();
        if (!featureEnabled) {
            return false;
        }
        // Every condition must hold. Example: rate 3 and takeCount 2 allow one more coin video,
        // and after a successful claim takeCount becomes 3 and this returns false. An unknown
        // chapter (-1), or one already in rewardedChapters, also returns false.
        int index = currentChapterIndex();
        return index != -1 && !rewardedChapters.contains(index) && receiveStatus != null && coinConfig != null && coinConfig.valid
                && receiveStatus.takeCount < coinConfig.rate;
    }

    @Override
    public void onRewardVideoFinished(RewardVideoAwardInfo rewardInfo, boolean success, boolean autoClaim) {
        if (!isFeatureEnabled()) {
            return;
        }
        // Only videos whose source is reader_credit_earn are handled; other sources are ignored
        // here. rewardInfo.source must not be null.
        if (rewardInfo.source.equals("reader_credit_earn")) {
            onCoinRewardFinished(success);
        }
    }

    private void onCoinRewardFinished(boolean success) {
        Logger2.info("PurchaseViewAdInfo", "onReaderCoinRewardFinish: " + success);
        // A failed video removes the current chapter from rewardedChapters so the entry can show
        // again; the index removed is the chapter current now, which need not be the one added in
        // claimAward.
        if (!success) {
            rewardedChapters.remove(currentChapterIndex());
            return;
        }

        // The claim runs on the IO scheduler and its result is handled on the main thread; the
        // disposable is kept so release can cancel it.
        Disposable subscribe = Observable.fromCallable((Callable<ReaderVideoRewardReceiveResult>) () -> {
            return receiveReward("purchase_order_page");
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<ReaderVideoRewardReceiveResult>) result -> {
            if (result.result) {
                Logger2.debug("PurchaseViewAdInfo", "reward coin success");
                ToastUtil.showShortToast(ResourceUtil.getFormattedString(R.string.reward_success_tips, coinConfig.credits, coinConfig
                        .expireDays));
                // Counting the claim locally lets canReceiveCoin reflect it without fetching the
                // status again; the server's new total is then cached for the claiming user.
                receiveStatus.takeCount++;
                PurchaseManager.getInstance().updateCachedCoins(result.totalAmount, result.uid);
                if (reader != null) {
                    reader.refreshPurchaseView();
                }
                reportAwardResult(true);
            } else {
                ToastUtil.showShortToast(result.message);
                Logger2.error("PurchaseViewAdInfo", "reward coin error: " + result.message);
                reportAwardResult(false);
            }
        }, (Consumer<Throwable>) throwable -> {
            Logger2.error("PurchaseViewAdInfo", "onReaderCoinRewardFinish: ", throwable);
            reportAwardResult(false);
        });
        disposable.add(subscribe);
    }

    @NonNull
    private ReaderVideoRewardReceiveResult receiveReward(String scene) throws Exception {
        HttpResultBean<ReaderVideoRewardReceiveResult> result = ApiClient.getInstance().getService(ReaderVideoRewardService.class).receive(scene);
        if (!result.isSuccess() || result.getValue() == null) {
            throw new Exception(result.getMessage());
        }
        ReaderVideoRewardReceiveResult rewardReceiveResult = result.getValue();
        rewardReceiveResult.uid = UserManager.getInstance().getCurrentUserId();
        return rewardReceiveResult;
    }

    /**
     * Marks the chapter before the video opens, so canReceiveCoin already returns false while it
     * plays. Nothing opens if the chapter index is unknown.
     */
    void claimAward(Context context) {
        int index = currentChapterIndex();
        if (index == -1) {
            return;
        }
        rewardedChapters.add(index);
        AdAwardManager.getInstance().openCreditVideo(context, "reader");
        reportAwardClick();
    }


    /**
     * Returns -1 when the presenter, its chapter controller, the book or the current chapter is
     * missing; otherwise returns the book's index for the current chapter id.
     */
    private int currentChapterIndex() {
        ReaderPresenter2 presenter = reader;
        if (presenter == null || presenter.getChapterController() == null) {
            return -1;
        }
        BookModel2 book = presenter.getBookModel();
        if (book == null) {
            return -1;
        }
        Chapter currentChapter = presenter.getChapterController().getCurrentChapter();
        if (currentChapter == null) {
            return -1;
        }
        return book.getChapterIndex(currentChapter.getChapterId());
    }

    public void exposeAwardEntry() {
        StatsUtils.onEvent("reader_ad_coin_award_expose", "page_purchase_chapter", null);
    }

    private void reportAwardClick() {
        StatsUtils.onEvent("reader_ad_coin_award_click", "page_purchase_chapter", null);
    }

    /**
     * The result event carries success as the string true or false.
     */
    private void reportAwardResult(boolean success) {
        HashMap<String, String> params = new HashMap<>();
        params.put("success", String.valueOf(success));
        StatsUtils.onEvent("reader_ad_coin_award_result", "page_purchase_chapter", params);
    }
}
