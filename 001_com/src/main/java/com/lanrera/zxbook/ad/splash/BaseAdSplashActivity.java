/*
 * Shows a full-screen splash ad and finishes once the ad flow ends. onCreate sets up the immersive
 * window. initData reads the rules, position code and page name that putSplashExtras stored, then
 * asks the subclass to parse its own extras, shows an optional bottom image and calls loadAd.
 * loadAd builds a SplashAd2 request with a countdown and a listener. Skip, time-over, dismiss and
 * request errors all finish the activity, and exposure is passed on to the subclass. The
 * AdCallback the loader hands back is kept so onDestroy can release it.
 */
package com.lanrera.zxbook.ad.splash;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;

import com.lanrera.android.ad.base.AdCallback;
import com.lanrera.android.ad.base.AdLoader;
import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.splash.SplashAd2;
import com.lanrera.android.ad.base.splash.SplashListener;
import com.lanrera.android.ad.base.stats.EventBean;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.JsonUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseActivity;
import com.lanrera.zxbook.reader.config.ReadingConfig;

public abstract class BaseAdSplashActivity extends BaseActivity {
    /**
     * Given to the request as its countdown time.
     */
    private static final int SPLASH_TIMEOUT = 5000;

    /**
     * The keys written here are the ones initData reads. Rules travel as a JSON string and are
     * parsed back with JsonUtil.
     */
    protected static void putSplashExtras(Intent intent, AdRuleConfig adRuleConfig, PositionCode positionCode, String pageName) {
        intent.putExtra("rules", JsonUtil.toJson(adRuleConfig));
        intent.putExtra("position_code", positionCode);
        intent.putExtra("page_name", pageName);
    }

    @BindView(R.id.ad_container)
    FrameLayout mAdContainer;
    @BindView(R.id.tv_loading_tip)
    View loadingTip;
    @BindView(R.id.iv_bottom)
    ImageView ivBottom;

    private AdRuleConfig adRuleConfig;
    private PositionCode positionCode;
    private String pageName;
    private AdCallback adRequest;

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // New flags are OR'd into the current visibility, so flags already set are kept.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;
        newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);

        // From API 28 the window is laid out into the short-edge display cutout; older versions
        // instead get a raw flag OR'd into the system UI visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(params);
        } else {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 0x80);
        }

    }

    @Override
    public void onPreCreate(Bundle bundle) {

    }

    @Override
    protected final int getLayoutId() {
        return R.layout.zx_activity_ad_splash;
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
    }

    @Override
    public void initData() {
        Intent intent = getIntent();

        adRuleConfig = JsonUtil.fromJson(intent.getStringExtra("rules"), AdRuleConfig.class);
        positionCode = (PositionCode) intent.getSerializableExtra("position_code");
        pageName = intent.getStringExtra("page_name");

        // Loading goes on when either the position code or the rules is present; with both
        // missing, the activity finishes before any request is made.
        if (positionCode == null && adRuleConfig == null) {
            Logger2.debug(TAG, "initData() error");
            finish();
            return;
        }

        // A subclass that returns false also ends the activity before loadAd.
        if (!parseIntent(intent)) {
            Logger2.debug(TAG, "onInitData() error");
            finish();
            return;
        }

        // Any value of 0 or below leaves the bottom image as the layout defines it, and the
        // default getBottomImageRes returns 0.
        int resId = getBottomImageRes();
        if (resId > 0) {
            ivBottom.setVisibility(View.VISIBLE);
            ivBottom.setImageResource(resId);
        }

        loadAd();
    }

    /**
     * The back key is swallowed, so the splash closes through the listener's finish calls rather
     * than back navigation.
     */
    @Override
    public void onBackPressed() {
    }

    protected int getBottomImageRes() {
        return 0;
    }


    /**
     * createEventBean is called here once per load, after parseIntent has filled the subclass
     * fields it reads.
     */
    private void loadAd() {
        SplashAd2 splashAdConfig = new SplashAd2();
        // The request's flag picks the horizontal slot ids, as the reader's own ad requests set it.
        splashAdConfig.setLandscape(ReadingConfig.getInstance().isReaderLandscape());
        splashAdConfig.setCountDownTime(SPLASH_TIMEOUT);
        splashAdConfig.setPositionCode(positionCode);
        splashAdConfig.setAdRuleConfig(adRuleConfig);
        // The request carries the event's page name and source into the loader's reports.
        EventBean eventBean = createEventBean(pageName);
        splashAdConfig.setTag(eventBean.mPageName);
        splashAdConfig.setSource(eventBean.mSource);
        splashAdConfig.setContainer(mAdContainer);
        splashAdConfig.setActivity(this);
        splashAdConfig.setListener(new SplashListener() {
            @Override
            public void onAdSkip() {
                finish();
            }

            @Override
            public void onAdTimeOver() {
                finish();
            }

            @Override
            public void onAdDismissed() {
                finish();
            }

            // The loading tip shows while the request is in flight and is hidden on success. On
            // error the activity simply finishes.
            @Override
            public void onAdRequest() {
                setLoadingVisible(true);
            }

            @Override
            public void onAdRequestSuccess(AdCallback callback) {
                setLoadingVisible(false);
            }

            @Override
            public void onAdRequestError(int code, String message, AdCallback callback) {
                finish();
            }

            // Exposure is the only callback passed on to subclasses. The click callbacks below do
            // nothing.
            @Override
            public void onAdExposed() {
                onExposed();
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onSelfAdClicked(String url) {

            }
        });
        // adRequest is set only when the loader hands back its callback, so onDestroy releases
        // something only if that has already happened.
        AdLoader.load(splashAdConfig, callback -> adRequest = callback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling after release keeps a later call from touching the same callback.
        if (adRequest != null) {
            adRequest.release();
            adRequest = null;
        }
    }

    protected abstract void onExposed();

    /**
     * Returning false makes initData finish the activity without loading an ad.
     */
    protected abstract boolean parseIntent(Intent intent);

    protected abstract EventBean createEventBean(String pageName);

    private void setLoadingVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the tip's space in the layout, so hiding it does not
        // shift other views.
        loadingTip.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
