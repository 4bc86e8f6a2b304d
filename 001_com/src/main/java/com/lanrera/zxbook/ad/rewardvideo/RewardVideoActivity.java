/*
 * Hosts one rewarded video ad and turns its outcome into award state. start checks the channel and
 * the cooldown before launching, and initViews maps the source to an ad slot and loads the ad. The
 * ad listener records whether the reward was verified or the request failed. When the ad closes,
 * or on the Vivo channel when control returns through onActivityResult, awardAndFinish may claim
 * free reading time and then finishes. onDestroy reports awardInfo with rewardGranted and adFailed
 * to AdHelper and releases the ad handle.
 */
package com.lanrera.zxbook.ad.rewardvideo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lanrera.android.ad.base.AdCallback;
import com.lanrera.android.ad.base.AdLoader;
import com.lanrera.android.ad.base.ZxAdSlot;
import com.lanrera.android.ad.base.reward.RewardVideoAd2;
import com.lanrera.android.ad.base.reward.RewardVideoListener;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.NetworkUtil;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.ad.AdHelper;
import com.lanrera.zxbook.base.arch.BaseActivity;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.user.award.AdAwardManager;

import java.util.Locale;
import java.util.concurrent.Callable;

public class RewardVideoActivity extends BaseActivity {
    public static final String EXTRA_SOURCE = "source";
    public static final String EXTRA_PAGE_NAME = "pageName";
    public static final String EXTRA_TIP = "tip";
    public static final String EXTRA_FETCH_AWARD_INFO = "fetchAwardInfo";

    /**
     * Set once the activity has been paused; onBackPressed ignores back presses until then.
     */
    private boolean hasPaused;
    private RewardVideoAwardInfo awardInfo;
    /**
     * Handle from AdLoader.loadAd, kept so onDestroy can release the loaded ad.
     */
    private AdCallback adHandle;
    /**
     * Set by onAdRequestFailed and cleared by onRewardVerify, then reported to AdHelper in
     * onDestroy.
     */
    private boolean adFailed;
    /**
     * Result of the latest onRewardVerify; forced to false on request failure and required for the
     * free-time claim.
     */
    private boolean rewardGranted;
    private String tip;
    private String source;
    private boolean fetchAwardInfo;

    public static void start(Context context, String source, String pageName, String tip) {
        // The four-argument form always asks for the award to be fetched.
        start(context, source, pageName, tip, true);
    }

    public static void start(Context context, String source, String pageName, String tip, boolean fetchAwardInfo) {
        // On the Huawei channel the read-time source is refused with a toast, and no activity is
        // started.
        if ("gain_read_time".equals(source) && BuildFlags.isHuaweiChannel) {
            ToastUtil.showShortToast("当前版本暂不支持此活动");
            return;
        }
        // checkCooldown returns true while a Vivo-channel cooldown is still running, after it has
        // already shown the remaining seconds, so nothing is launched.
        if (RewardVideoLimiter.getInstance().checkCooldown(true)) {
            return;
        }

        Intent intent = new Intent(context, RewardVideoActivity.class);
        intent.putExtra(EXTRA_SOURCE, source);
        intent.putExtra(EXTRA_PAGE_NAME, pageName);
        intent.putExtra(EXTRA_TIP, tip);
        intent.putExtra(EXTRA_FETCH_AWARD_INFO, fetchAwardInfo);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activitiy_reward_video;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        hasPaused = false;
        awardInfo = new RewardVideoAwardInfo();

        source = getIntent().getStringExtra(EXTRA_SOURCE);
        String pageName = getIntent().getStringExtra(EXTRA_PAGE_NAME);
        // Defaults to false when the extra is absent, unlike the true passed by the four-argument
        // start.
        fetchAwardInfo = getIntent().getBooleanExtra(EXTRA_FETCH_AWARD_INFO, false);
        awardInfo.source = source;
        tip = getIntent().getStringExtra(EXTRA_TIP);
        // An empty or missing tip falls back to a generic busy message, which is shown only if the
        // ad request fails.
        if (TextUtils.isEmpty(tip)) {
            tip = "服务器忙,请稍后再试";
        }

        ZxAdSlot adSlot;
        // TextUtils.equals accepts a null source. "video_after_ad" shares the CREDIT_EARN slot,
        // and any unmatched source, null included, uses REWARD_VIDEO.
        if (TextUtils.equals(source, "chapter_end")) {
            adSlot = ZxAdSlot.CHAPTER_END;
        } else if (TextUtils.equals(source, "credit_earn")) {
            adSlot = ZxAdSlot.CREDIT_EARN;
        } else if (TextUtils.equals(source, "gain_read_time")) {
            adSlot = ZxAdSlot.GET_READ_TIME;
        } else if (TextUtils.equals(source, "reader_credit_earn")) {
            adSlot = ZxAdSlot.READER_CREDIT_EARN;
        } else if (TextUtils.equals(source, "free_feed")) {
            adSlot = ZxAdSlot.FREE_FEED;
        } else if (TextUtils.equals(source, "video_after_ad")) {
            adSlot = ZxAdSlot.CREDIT_EARN;
        } else {
            adSlot = ZxAdSlot.REWARD_VIDEO;
        }

        RewardVideoAd2 rewardVideo = new RewardVideoAd2();
        rewardVideo.setPositionCode(adSlot.convert2PositionCode());
        rewardVideo.setTag(pageName);
        rewardVideo.setLandscape(false);
        rewardVideo.setSource(source);
        rewardVideo.setActivity(this);
        rewardVideo.setListener(new RewardVideoListener() {
            @Override
            public void onRewardVerify(boolean verify, int rewardAmount, String rewardName) {
                // A false verify overwrites an earlier grant. Only a verified reward starts the
                // cooldown.
                rewardGranted = verify;
                adFailed = false;
                if (verify){
                    RewardVideoLimiter.getInstance().recordWatch();
                }
            }

            @Override
            public void onAdRequestError(int code, String message, AdCallback handle) {
                Logger2.debug(tag, "onAdRequestError msg : " + message);
                onAdRequestFailed();
            }

            @Override
            public void onAdRequest() {

            }

            @Override
            public void onAdRequestSuccess(AdCallback handle) {

            }

            @Override
            public void onAdExposed() {

            }

            @Override
            public void onAdSkip() {
                Logger2.debug(tag, "onAdSkip");
            }

            @Override
            public void onVideoError() {
                Logger2.debug(tag, "onVideoError");
            }

            @Override
            public void onAdClose() {
                Logger2.debug(tag, "onAdClose");
                // On the Vivo channel closing the ad does not finish the activity;
                // onActivityResult does that instead.
                if (!BuildFlags.isVivoChannel){
                    awardAndFinish(fetchAwardInfo, source);
                }
            }

            @Override
            public void onAdClicked() {
                Logger2.debug(tag, "onAdClicked");
            }

            @Override
            public void onVideoComplete() {
                Logger2.debug(tag, "onVideoComplete");
            }
        });
        adHandle = AdLoader.loadAd(rewardVideo);
    }

    @Override
    public void initData() {
    }

    private void awardAndFinish(boolean fetchAwardInfo, String source) {
        // The free-time claim runs only when it was requested, for the read-time source, and after
        // a verified reward; every other case just finishes.
        if (fetchAwardInfo && "gain_read_time".equals(source) && rewardGranted) {
            // receiveFreeTime runs on the io scheduler and its result is handled on the main
            // thread. doFinally calls finish after the result or the error, so awardInfo is filled
            // before onDestroy reports it.
            addDisposable(Observable.fromCallable((Callable<Integer>) () -> AdAwardManager.getInstance().receiveFreeTime())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> finish())
                    .subscribe((io.reactivex.functions.Consumer<Integer>) integer -> {
                        Logger2.debug(tag,
                                "RewardVideoActivity---onAdClose() called with: freeTimeMinutes = [" + integer + "]");
                        // A zero or negative result leaves awardInfo untouched and shows no toast.
                        if (integer > 0) {
                            awardInfo.hasReceive = true;
                            awardInfo.awardTime = integer;
                            String timeString;
                            // Whole units by integer division with strict comparisons: 5400 gives
                            // 1 in the hour unit, 90 gives 1 in the minute unit, and exactly 60 is
                            // not above 60, so it shows 60 in the second unit.
                            if (integer > 60 * 60) {
                                timeString = integer / (60 * 60) + "小时";
                            } else if (integer > 60) {
                                timeString = integer / 60 + "分钟";
                            } else {
                                timeString = integer + "秒";
                            }
                            ToastUtil.showShortToast(String.format(Locale.CHINA, "恭喜获得%s免费阅读时长", timeString));
                        }
                    }, (io.reactivex.functions.Consumer<Throwable>) error -> Logger2.logDebug(tag, error)));
        } else {
            finish();
        }
    }

    private void onAdRequestFailed() {
        // When offline, the no-network message replaces whatever tip was passed or defaulted.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            tip = "无网络";
        }
        ToastUtil.showShortToast(tip);
        rewardGranted = false;
        adFailed = true;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, whether after a close, a request failure or a back press, so
        // AdHelper receives the final flags whichever path ended the activity.
        AdHelper.getInstance().notifyRewardVideoFinished(awardInfo, rewardGranted, adFailed);
        // The handle is dropped after release so that the call is never made twice.
        if (adHandle != null) {
            adHandle.release();
            adHandle = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        hasPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger2.debug(tag, "onResume mHasPause : " + hasPaused);
    }

    @Override
    public void onBackPressed() {
        Logger2.debug(tag, "onBackPressed mHasPause : " + hasPaused);
        // Back is swallowed until the activity has been paused at least once.
        if (hasPaused) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With isVivoChannel set, returning here ends the flow. The cooldown is recorded even
        // without a reward, unless onRewardVerify already recorded it.
        if (BuildFlags.isVivoChannel){
            if (!rewardGranted) {
                RewardVideoLimiter.getInstance().recordWatch();
            }
            awardAndFinish(fetchAwardInfo, source);
        }
    }
}
