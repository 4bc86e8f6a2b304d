/*
 * Shows a task page that keeps a feed or interaction ad on screen for a set time before revealing
 * the task's reward tip. initData reads the extras, inflates a horizontal or vertical head by
 * type, and loads a mixed ad whose first view goes into adContainer. Exposure starts a timer of
 * task.duration seconds that swaps the tips, shows the action button and sets state to 1. A
 * request error releases the ad and switches to a retry layout that reloads both. On destroy the
 * final state is sent through HybridEventBus with type and key, and the ad handle is released.
 */
package com.lanrera.zxbook.ad.task;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.lanrera.android.ad.base.AdCallback;
import com.lanrera.android.ad.base.AdListener;
import com.lanrera.android.ad.base.AdLoader;
import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.android.ad.base.feed.FeedAdListener;
import com.lanrera.android.ad.base.feed.FeedAdSlot;
import com.lanrera.android.ad.base.d.InteractionAd;
import com.lanrera.android.ad.base.d.InteractionAdListener;
import com.lanrera.android.ad.base.mix.MixAd;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.JsonUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseActivity;
import com.lanrera.zxbook.base.config.ReaderAdConfig;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.hybrid.event.HybridEventBus;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 广告领取免费时长
 */
public class AdTaskActivity extends BaseActivity {
    private String key;
    private int type;
    /**
     * State reported on destroy: 2 until the timer fires, then 1, and 3 once the action is tapped
     * with type 2.
     */
    private int state = 2;
    boolean eventReported;

    private AdTaskInfo task;
    private AdCallback adHandle;
    private AdRuleConfig rules;
    private ViewStub headStub;
    private FrameLayout adContainer;
    private LottieAnimationView animView;
    private TextView tipsView;
    private TextView actionView;
    private TextView hintView;
    private TextView tagView;
    private View closeView;
    private String pageName;

    /**
     * rules travel as JSON and taskInfo as a Serializable extra; readIntent turns both back into
     * objects.
     */
    public static void start(Context context, String key, int type, AdTaskInfo taskInfo, AdRuleConfig rules) {
        Intent intent = new Intent(context, AdTaskActivity.class);
        intent.putExtra("key", key);
        intent.putExtra("type", type);
        intent.putExtra("task", taskInfo);
        intent.putExtra("rules", JsonUtil.toJson(rules));
        context.startActivity(intent);
        Logger2.info("AdTaskActivity", "start: " + intent.toUri(Intent.URI_INTENT_SCHEME));
    }

    private void readIntent(Intent intent) {
        key = intent.getStringExtra("key");
        // Defaults to 1 when the extra is absent; any type other than 2 gets the horizontal head.
        type = intent.getIntExtra("type", 1);
        task = (AdTaskInfo) intent.getSerializableExtra("task");
        rules = JsonUtil.fromJson(intent.getStringExtra("rules"), AdRuleConfig.class);

        StatsUtils.exposeWithProp("page_ad_task", "type", String.valueOf(type));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ad_task;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        closeView = findViewById(R.id.iv_close);
        adContainer = findViewById(R.id.ad_container);
        hintView = findViewById(R.id.tv_hint);
        tagView = findViewById(R.id.tv_tag);
        //占位符，根据指定的layout id inflate对应的View
        headStub = findViewById(R.id.vs_ad_task_head);

        closeView.setOnClickListener(v -> finish());
    }

    private void inflateHead(@LayoutRes int id) {
        // A ViewStub inflates only once and then leaves the hierarchy. On a retry its parent is
        // null, so inflation is skipped and the views looked up below come from the first
        // inflation.
        if (headStub != null && headStub.getParent() != null) {
            headStub.setLayoutResource(id);
            headStub.inflate();
        }

        animView = findViewById(R.id.view_anim);
        tipsView = findViewById(R.id.tips);

        actionView = findViewById(R.id.action);
        // Restores the finish action, because showRetry replaces this listener with a reload.
        actionView.setOnClickListener(v -> onActionClicked());

        // The loading animation loops until playTipAnimation replaces it with a single play.
        animView.setAnimation(R.raw.data1);
        animView.setRepeatMode(LottieDrawable.RESTART);
        animView.setRepeatCount(LottieDrawable.INFINITE);
        animView.playAnimation();
    }

    private void onActionClicked() {
        if (type == 2) {
            // Set before finish so that onDestroy reports 3.
            state = 3;
            reportMoreClick();
        }
        finish();
    }

    @Override
    public void initData() {
        // Uses views found in initViews. readIntent must run first, because the head layout
        // depends on type and task.
        readIntent(getIntent());
        loadHeadLayout();

        ReaderAdConfig.FREE_AD_TIP.getValue();

        loadAd();
    }

    private void loadHeadLayout() {
        hideUnusedViews();

        if (type == 2) {
            inflateHead(R.layout.activity_ad_task_head_ver);
            bindVerticalHead();
        } else {
            inflateHead(R.layout.activity_ad_task_head_hor);
            bindHorizontalHead();
        }
    }

    private void hideUnusedViews() {
        // On the first load the stub is still attached and actionView has not been found yet, so
        // this returns early. On a retry it hides what showRetry made visible.
        if (headStub == null || headStub.getParent() != null) {
            return;
        }

        actionView.setVisibility(View.GONE);
        actionView.setBackgroundTintList(null);
        hintView.setVisibility(View.GONE);
        tagView.setVisibility(View.GONE);
        adContainer.setVisibility(View.VISIBLE);
    }

    private void bindHorizontalHead() {
        tipsView.setText(task.getLoadingTips());
        tipsView.setTextColor(getResources().getColor(R.color.text_color));

        if (TextUtils.isEmpty(task.btnText)) {
            actionView.setText(R.string.go_to_obtain);
        } else {
            actionView.setText(task.btnText);
        }
    }

    private void bindVerticalHead() {
        tipsView.setText(task.getLoadingTips());
        tipsView.setTextColor(getResources().getColor(R.color.text_color));

        if (!TextUtils.isEmpty(task.btnText)) {
            actionView.setText(task.btnText);
            actionView.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.color_blue_light)));
            actionView.setTextColor(Color.WHITE);
        }
    }

    private void loadAd() {
        // Releasing first means a retry does not leave the previous handle unreleased.
        releaseAd();

        AdRuleConfig adRuleConfig = rules;
        InteractionAdListener interactionAdListener = new InteractionAdListener() {
            @Override
            public void onAdRequest() {

            }

            @Override
            public void onAdRequestSuccess(@Nullable AdCallback handle) {

            }

            @Override
            public void onAdRequestError(int code, String message, @Nullable AdCallback handle) {
                onAdFailed();
            }

            @Override
            public void onAdExposed() {
                scheduleTipTimer();
            }

            @Override
            public void onAdViewCreated(List<View> views, AdCallback handle) {
                // Only the first view is shown; a null or empty list adds nothing.
                if (views != null && views.size() > 0) {
                    addAdView(views.get(0));
                }
            }

            @Override
            public void onAdClicked() {

            }
        };
        // Errors from the feed slot, the interaction ad or the mix itself all lead to onAdFailed.
        // Exposure from either ad starts the tip timer.
        MixAd mixAd = new MixAd();
        FeedAdSlot feedTimes = new FeedAdSlot();
        feedTimes.setDelay(1);
        feedTimes.setEnabled(true);
        feedTimes.setListener(new FeedAdListener() {
            @Override
            public void onAdRequest() {

            }

            @Override
            public void onAdRequestSuccess(@Nullable AdCallback handle) {

            }

            @Override
            public void onAdRequestError(int code, String message, @Nullable AdCallback handle) {
                onAdFailed();
            }

            @Override
            public void onAdExposed() {
                scheduleTipTimer();
            }

            @Override
            public void onAdViewCreated(List<View> views, AdCallback handle) {
                if (views != null && views.size() > 0) {
                    addAdView(views.get(0));
                }
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdFreeClicked() {

            }
        });
        feedTimes.setActivity(this);
        mixAd.setFeedAd(feedTimes);
        InteractionAd interactionTimes = new InteractionAd();
        interactionTimes.setListener(interactionAdListener);
        interactionTimes.setWidth(264);
        interactionTimes.setHeight(176);
        interactionTimes.setActivity(this);
        mixAd.setInteractionAd(interactionTimes);
        mixAd.setListener(new AdListener() {
            @Override
            public void onAdRequest() {
            }

            @Override
            public void onAdRequestSuccess(@Nullable AdCallback handle) {
            }

            @Override
            public void onAdRequestError(int code, String message, @Nullable AdCallback handle) {
                onAdFailed();
            }

            @Override
            public void onAdExposed() {

            }

            @Override
            public void onAdClicked() {

            }
        });
        mixAd.setAdRuleConfig(adRuleConfig);
        adHandle = AdLoader.loadAd(mixAd);
    }

    private void addAdView(View view) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) adContainer.getLayoutParams();
        // Undoes the fixed height that showRetry set, and removeAllViews drops any earlier ad
        // view.
        lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        adContainer.setLayoutParams(lp);
        adContainer.removeAllViews();
        adContainer.addView(view);
    }

    private void onAdFailed() {
        releaseAd();
        showRetry();
    }

    private void showRetry() {
        actionView.setVisibility(View.VISIBLE);
        actionView.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.text_color_red)));
        actionView.setTextColor(getResources().getColor(R.color.white));
        actionView.setText(R.string.retry_now);
        // The retry rebuilds the head, which restores the normal action listener, and then
        // requests a new ad.
        actionView.setOnClickListener(v -> {
            loadHeadLayout();
            loadAd();
        });

        tipsView.setText(R.string.task_error);
        tipsView.setTextColor(getResources().getColor(R.color.text_color_black_60));

        tagView.setVisibility(View.VISIBLE);
        hintView.setVisibility(View.VISIBLE);
        animView.setImageResource(R.drawable.ic_error);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) adContainer.getLayoutParams();
        // Gives the error layout's container a fixed height until addAdView sets it back to wrap
        // content.
        lp.height = ResourceUtil.getDimensionPixelSize(R.dimen.distance_148);
        adContainer.setLayoutParams(lp);
    }

    private void scheduleTipTimer() {
        // Observable.timer emits on a background scheduler, so observeOn moves the view updates to
        // the main thread. Each exposure schedules its own timer.
        addDisposable(Observable.timer(task.duration, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(t -> {
                    tipsView.setText(task.getShowTips());
                    tipsView.setTextColor(ResourceUtil.getColor(R.color.color_red_80));

                    // Type 1 always shows the action; other types show it only when the task has
                    // button text.
                    if (type == 1) {
                        actionView.setVisibility(View.VISIBLE);
                    } else {
                        actionView.setVisibility(TextUtils.isEmpty(task.btnText) ? View.GONE : View.VISIBLE);
                    }

                    state = 1;
                    playTipAnimation();
                })
                .subscribe());
    }

    private void playTipAnimation() {
        animView.cancelAnimation();
        animView.setAnimation(R.raw.data2);
        animView.setRepeatCount(0);
        animView.playAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs however the page was closed, by the close view, the action or back, so a state is
        // always sent.
        reportEvent(state);
        releaseAd();
    }

    private void releaseAd() {
        if (adHandle != null) {
            adHandle.release();
            adHandle = null;
        }
    }

    private void reportEvent(int state) {
        eventReported = true;
        HybridEventBus.getInstance().onEvent(type, key, state);
    }

    @Override
    protected String getPageName() {
        // Built once and cached, for example with "_2" appended to the base name for type 2.
        if (pageName == null) {
            pageName = String.format("%s_%s", super.getPageName(), type);
        }
        return pageName;
    }

    private void reportMoreClick() {
        StatsUtils.onEvent("click_ad_task_more", getPageName(), null);
    }
}
