/*
 * Fetches a remote ad configuration and sends each ad request to one of two ad backends according
 * to it. init starts the underlying SDK, creates the shared preferences helper and starts a config
 * fetch. Every load method then calls requestConfigInfo, which answers at once when a config has
 * already been applied, and otherwise fetches, decrypts and applies one before running its
 * callback. applyConfig hands the "ad" section to parseAdInfo, which turns each ad type's strategy
 * string into a weight and resolves a slot id, initializing the matching backend as it goes. Loads
 * choose the backend from the stored weight (1 API, 2 Bird loader). init must run before any load,
 * because the preferences helper it creates is used at the start of each load.
 */
package com.welnonia.angel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import com.welnonia.cc.AliyunLogConfig;
import com.welnonia.cc.AliyunLogger;
import com.welnonia.cc.ApiAdManager;
import com.welnonia.cc.ApiBannerAd;
import com.welnonia.cc.ApiFeedAd;
import com.welnonia.cc.ApiInterstitialAd;
import com.welnonia.cc.ApiRewardVideoAd;
import com.welnonia.cc.ApiSplashAd;
import com.welnonia.cc.BirdAdLoader;
import com.welnonia.cc.BirdAdNative;
import com.welnonia.cc.BirdAdSlot;
import com.welnonia.cc.BirdBannerAd;
import com.welnonia.cc.BirdFeedAd;
import com.welnonia.cc.BirdInteractionAd;
import com.welnonia.cc.BirdInterstitialAd;
import com.welnonia.cc.ConfigDecryptor;
import com.welnonia.cc.FallbackBirdBannerAd;
import com.welnonia.cc.FallbackBirdInterstitialAd;
import com.welnonia.cc.NetCall;
import com.welnonia.cc.NetClient;
import com.welnonia.cc.NetRequester;
import com.welnonia.cc.NetResponse;
import com.welnonia.cc.PayMethodItem;
import com.welnonia.cc.SdkConfig;
import com.welnonia.cc.SecondaryBirdBannerAd;
import com.welnonia.cc.SecondaryBirdInterstitialAd;
import com.welnonia.cc.SpManager;
import com.welnonia.cc.WebViewUtils;
import com.birdhfn.angel.BirdSdk;
import com.birdhfn.sdk.openadsdk.activity.RewardWebViewActivity;
import com.sdk.SdkStarter;

import java.io.IOException;
import java.util.Random;

import org.json.JSONObject;

public class SdkAgent {
    /**
     * Reported by the load methods' onConfigError when the remote config could not be fetched,
     * decrypted or applied.
     */
    public static final int ERROR_NOCONFIG = 1024;
    /**
     * Reported when a config is present but the ad type's weight selects no backend that the load
     * method handles here.
     */
    public static final int ERROR_ADIDNOTREADY = 1025;
    public static final int ERROR_NOADVIEW = 1026;
    public static final int ERROR_LOADTIMEOUT = 1027;
    public static final long CONFIG_EXPIRE_SECONDS = 4 * 3600;
    public static SdkAgent sInstance;
    public static Context sContext;
    public static Application sApplication;
    /**
     * Set only by applyConfig after a config parsed without error. It gates both init and
     * requestConfigInfo, so once it is true this instance fetches no further config.
     */
    public boolean initialized = false;
    public boolean offline = true;
    public boolean wifiDownloadNotice = false;

    /**
     * Replaced in parseAdInfo by the config's "id" object, keyed by ad type ("flash", "banner",
     * ...). Each entry holds per-backend packed values that resolveSlotId reads, and it becomes
     * null if the config has no "id" object.
     */
    public JSONObject adIds = new JSONObject();
    /**
     * Replaced by the config's "strategy" object: one object with a "weight" string per ad type,
     * plus top-level "bannerType" and "interType" values.
     */
    public JSONObject strategy = new JSONObject();

    /**
     * When the banner weight is 2, the value 0, 1 or anything else selects among the three Bird
     * banner loaders; interType does the same for interstitials. Both default to 0 when the config
     * leaves them empty.
     */
    public int bannerType;
    public int interType;
    public String flashSlot, bannerSlot, interstitialSlot, videoSlot, fullScreenSlot, feedSlot, nativeSlot, gameSlot;
    public String gameUrl;
    /**
     * Each weight is the backend parseWeight picked at config time (0, 1 or 2), or -1 when the
     * strategy lacks that ad type. The pick stays fixed until a config is applied again; it is not
     * re-rolled per request.
     */
    public int flashWeight, bannerWeight, interstitialWeight, videoWeight, fullScreenWeight, feedWeight, nativeWeight, gameWeight;

    public static SpManager spMagr;
    /**
     * Holds the last container passed to loadBanner. It is assigned before the config arrives, so
     * it is set even when that load later fails.
     */
    public ViewGroup uniViewGroup;

    /**
     * Creates the singleton on first use and keeps only the first caller's context, as its
     * application context; later calls ignore their argument. No lock surrounds the null check.
     */
    public static SdkAgent getInstance(Context context) {
        if (sInstance != null) return sInstance;

        sInstance = new SdkAgent();
        sContext = context.getApplicationContext();
        return sInstance;
    }

    /**
     * Can run again until a config has been applied, since the guard reads the same flag that
     * applyConfig sets. Each repeat restarts SdkStarter and issues another config fetch.
     */
    public void init(Application app, String appId, String appSecret) {

        if (isInitOk()) {
            return;
        }

        // Failures of the starter are printed and ignored, so the config fetch below still
        // happens.
        try {
            SdkStarter.start(app, appSecret, appId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // spMagr is static and created once. requestConfigInfo and every load method that records
        // the user agent use it, which is why init must come before them.
        if (spMagr == null)
            spMagr = SpManager.getInstance(app);


        // The app id is also the key that requestConfigInfo passes to ConfigDecryptor, so it has
        // to be set before the fetch below.
        SdkConfig.appId = appId;

        sApplication = app;

        // Both feed backends are initialized up front, whichever one the config later selects.
        BirdFeedAd.init();
        ApiFeedAd.init();

        // Fires a fetch with no callback. Its only effect is to apply the config, so that later
        // loads get an immediate answer.
        requestConfigInfo(null);
    }

    public boolean getWifiDownloadNotice() {
        return wifiDownloadNotice;
    }

    public void setWifiDownloadNotice(boolean flag) {
        wifiDownloadNotice = flag;
    }


    /**
     * Shared pattern for the load methods: wait for config, then switch on the ad type's weight.
     * Only 1 (API) and 2 (Bird loader) load anything. Any other weight, including -1 for a missing
     * strategy entry, loads nothing and reports ERROR_ADIDNOTREADY to the listener.
     */
    public void loadSplashAd(final Activity context, final AdConfig adConfig, final int timeout, final SdkAdListener listener) {

        // Stores the activity's WebView user agent under "webViewUa" before each load. This
        // happens even when the config then fails to load.
        spMagr.put("webViewUa", WebViewUtils.getUserAgent(context));


        requestConfigInfo(new ConfigCallback() {
            @Override
            public void onConfigReady() {

                // The weight comes from parseAdInfo. For example, a strategy of
                // "ttSdk:0,apiSdk:1,ttBird:0" stores 1 and takes the API branch.
                int weight = SdkAgent.getFlashWeight(SdkAgent.this);
                switch (weight) {
                    case 1:
                        // setApiMode is a static call on SdkConfig, so the mode reflects whichever
                        // load most recently reached its switch, not a per-request value.
                        SdkConfig.setApiMode(true);
                        ApiSplashAd.load(context, SdkAgent.getFlashSlot(SdkAgent.this), adConfig, timeout, listener);
                        break;
                    case 2:
                        SdkConfig.setApiMode(false);
                        BirdAdLoader.get(sContext).loadSplash(context, SdkAgent.getFlashSlot(SdkAgent.this), adConfig, timeout, listener);
                        break;
                    default:
                        if (listener != null) listener.onError(ERROR_ADIDNOTREADY, "no ad source");

                }
            }

            @Override
            public void onConfigError() {
                if (listener != null) listener.onError(ERROR_NOCONFIG, "no config");
            }
        });
    }


    /**
     * Defaults asWebViewInteraction to true.
     */
    public void loadRewardVideo(Activity activity, final AdConfig adConfig, final SdkAdListener listener) {
        loadRewardVideo(activity, adConfig, listener, true);
    }

    public void loadRewardVideo(final Activity context, final AdConfig adConfig, final SdkAdListener listener, final boolean asWebViewInteraction) {
        spMagr.put("webViewUa", WebViewUtils.getUserAgent(context));
        requestConfigInfo(new ConfigCallback() {
            @Override
            public void onConfigReady() {
                int weight = SdkAgent.getVideoWeight(SdkAgent.this);

                switch (weight) {
                    case 1:
                        SdkConfig.setApiMode(true);
                        ApiRewardVideoAd.load(context, SdkAgent.getVideoSlot(SdkAgent.this), adConfig, listener);
                        break;
                    case 2:
                        SdkConfig.setApiMode(false);
                        // The last argument tags the request as "video"; loadGameRewardVideo sends
                        // "gift" through the same loader method.
                        BirdAdLoader.get(context).loadRewardVideo(context, SdkAgent.getVideoSlot(SdkAgent.this), adConfig, listener, asWebViewInteraction, "video");
                        break;
                    default:
                        if (listener != null) listener.onError(ERROR_ADIDNOTREADY, "no ad source");
                  }
            }

            @Override
            public void onConfigError() {
                if (listener != null) listener.onError(ERROR_NOCONFIG, "no config");
            }
        });
    }

    /**
     * Delegates to the same BirdAdLoader that loadRewardVideo uses on its weight-2 path. Nothing
     * here checks which backend loaded the video.
     */
    public void showRewardView(Activity context) {
        BirdAdLoader.get(context).showRewardVideo(context);
    }

    public void loadInterstitial(final Activity context, final AdConfig adConfig, final SdkAdListener listener) {

        spMagr.put("webViewUa", WebViewUtils.getUserAgent(context));
        requestConfigInfo(new ConfigCallback() {
            @Override
            public void onConfigReady() {

                int weight = SdkAgent.getInterstitialWeight(SdkAgent.this);

                switch (weight) {
                    case 1:
                        SdkConfig.setApiMode(true);
                        ApiInterstitialAd.load(context, adConfig, SdkAgent.getInterstitialSlot(SdkAgent.this), listener);
                        break;
                    case 2:
                        SdkConfig.setApiMode(false);
                        // With weight 2, interType chooses the loader: 0 the primary class, 1 the
                        // secondary class, and any other value the fallback class.
                        if (SdkAgent.getInterType(SdkAgent.this) == 0) {
                            BirdInterstitialAd.load(context, adConfig, SdkAgent.getInterstitialSlot(SdkAgent.this), listener);
                        } else if (SdkAgent.getInterType(SdkAgent.this) == 1) {
                            SecondaryBirdInterstitialAd.load(context, adConfig, SdkAgent.getInterstitialSlot(SdkAgent.this), listener);
                        } else {
                            FallbackBirdInterstitialAd.load(context, adConfig, SdkAgent.getInterstitialSlot(SdkAgent.this), listener);
                        }
                        break;
                    default:
                        if (listener != null) listener.onError(ERROR_ADIDNOTREADY, "no ad source");

                }
            }

            @Override
            public void onConfigError() {
                if (listener != null) listener.onError(ERROR_NOCONFIG, "no config");
            }
        });
    }


    /**
     * gameUrl is null before any config and comes from the config's "game_ad_url". optString gives
     * an empty string when that key is missing, so both cases take the toast branch.
     */
    public void showGame(Activity context) {
        if (gameUrl != null && !"".equals(gameUrl)) {
            Intent intent = new Intent(context, RewardWebViewActivity.class);
            intent.putExtra("gameUrl", gameUrl);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "后台没有配置", Toast.LENGTH_LONG).show();
        }
    }

    public void loadGameRewardVideo(final Activity context, final AdConfig adConfig, final SdkAdListener listener, final boolean asWebViewInteraction) {
        spMagr.put("webViewUa", WebViewUtils.getUserAgent(context));
        requestConfigInfo(new ConfigCallback() {
            @Override
            public void onConfigReady() {
                int weight = SdkAgent.getGameWeight(SdkAgent.this);

                switch (weight) {
                    case 1:
                        SdkConfig.setApiMode(true);
                        // Game rewards read gameWeight and gameSlot but use the same reward-video
                        // loaders as loadRewardVideo.
                        ApiRewardVideoAd.load(context, SdkAgent.getGameSlot(SdkAgent.this), adConfig, listener);
                        break;
                    case 2:
                        SdkConfig.setApiMode(false);
                        BirdAdLoader.get(context).loadRewardVideo(context, SdkAgent.getGameSlot(SdkAgent.this), adConfig, listener, asWebViewInteraction, "gift");
                        break;
                    default:
                        if (listener != null) listener.onError(ERROR_ADIDNOTREADY, "no ad source");
                  }
            }

            @Override
            public void onConfigError() {
                if (listener != null) listener.onError(ERROR_NOCONFIG, "no config");
            }
        });
    }

    private void loadFullScreenVideo(final Activity context, final AdConfig adConfig, final FullScreenVideoAdListener listener) {
        spMagr.put("webViewUa", WebViewUtils.getUserAgent(context));
        requestConfigInfo(new ConfigCallback() {
            @Override
            public void onConfigReady() {
            }

            @Override
            public void onConfigError() {
                if (listener != null) listener.onError(ERROR_NOCONFIG, "no config");
            }
        });
    }


    private void loadInteractionAd(final Activity activity, final AdConfig adConfig, final SdkAdListener listener) {
        requestConfigInfo(new ConfigCallback() {
            @Override
            public void onConfigReady() {

                // The code id comes straight from adConfig's position id rather than from a slot
                // resolved by parseAdInfo, and the ad is shown as soon as it loads.
                BirdAdSlot adSlot = new BirdAdSlot.Builder()
                        .setCodeId(adConfig.getmPosId())
                        .setSupportDeepLink(true)
                        .setImageSize(600, 600)
                        .build();
                BirdAdLoader.get(activity).getManager().createAdNative(activity)
                        .loadInteractionAd(adSlot, new BirdAdNative.InteractionAdListener() {
                            @Override
                            public void onInteractionAdLoad(BirdInteractionAd interactionAd) {
                                interactionAd.show(activity);
                            }

                            @Override
                            public void onError(int code, String message) {

                            }
                        });

            }

            @Override
            public void onConfigError() {
                if (listener != null) listener.onError(ERROR_NOCONFIG, "no config");
            }
        });
    }


    /**
     * Unlike the Activity-based loads, this accepts any Context and does not record the WebView
     * user agent.
     */
    public void loadFeedAd(Context context, final AdConfig adConfig, final SdkFeedAdListener listener) {
        requestConfigInfo(new ConfigCallback() {
            @Override
            public void onConfigReady() {
                int weight = SdkAgent.getFeedWeight(SdkAgent.this);
                switch (weight) {
                    case 1:
                        SdkConfig.setApiMode(true);
                        ApiFeedAd.load(context, SdkAgent.getFeedSlot(SdkAgent.this), adConfig, listener);
                        break;
                    case 2:
                        SdkConfig.setApiMode(false);
                        BirdFeedAd.load(context, SdkAgent.getFeedSlot(SdkAgent.this), adConfig, listener);

                        break;
                    default:
                        if (listener != null) listener.onError(ERROR_ADIDNOTREADY, "no ad source");

                }
            }

            @Override
            public void onConfigError() {
                if (listener != null) listener.onError(ERROR_NOCONFIG, "no config");
            }
        });

    }

    /**
     * Uses the application context saved by getInstance.
     */
    public void loadFeedAd(final AdConfig adConfig, final SdkFeedAdListener listener) {
        loadFeedAd(sContext, adConfig, listener);
    }

    public void loadBanner(final Activity context, final AdConfig adConfig, final ViewGroup container, final SdkAdListener listener) {
        spMagr.put("webViewUa", WebViewUtils.getUserAgent(context));
        uniViewGroup = container;
        requestConfigInfo(new ConfigCallback() {
            @Override
            public void onConfigReady() {
                int weight = SdkAgent.getBannerWeight(SdkAgent.this);
                switch (weight) {
                    case 1:
                        SdkConfig.setApiMode(true);
                        ApiBannerAd.load(context, adConfig, SdkAgent.getBannerSlot(SdkAgent.this), container, listener);
                        break;
                    case 2:
                        SdkConfig.setApiMode(false);
                        // bannerType picks among the Bird banner loaders: 0 the primary class, 1
                        // the secondary class, and any other value the fallback class.
                        if (SdkAgent.getBannerType(SdkAgent.this) == 0) {
                            BirdBannerAd.load(context, adConfig, SdkAgent.getBannerSlot(SdkAgent.this), container, listener);
                        } else if (SdkAgent.getBannerType(SdkAgent.this) == 1) {
                            SecondaryBirdBannerAd.load(context, adConfig, SdkAgent.getBannerSlot(SdkAgent.this), container, listener);
                        } else {
                            FallbackBirdBannerAd.load(context, adConfig, SdkAgent.getBannerSlot(SdkAgent.this), container, listener);
                        }
                        break;
                    default:
                        if (listener != null) listener.onError(ERROR_ADIDNOTREADY, "no ad source");

                }
            }

            @Override
            public void onConfigError() {
                if (listener != null) listener.onError(ERROR_NOCONFIG, "no config");
            }
        });

    }

    /**
     * Empties the given container, for example uniViewGroup after loadBanner; a null argument is
     * ignored.
     */
    public void removeUni(ViewGroup view) {

        if (view != null) {
            view.removeAllViews();
        }
    }


    public void loadNative(final Activity context, final AdConfig adConfig, final SdkAdListener listener) {
        requestConfigInfo(new ConfigCallback() {
            @Override
            public void onConfigReady() {
                int weight = SdkAgent.getNativeWeight(SdkAgent.this);
                switch (weight) {
                    case 1:
                        // No API native loader is called here. This branch sets API mode and then
                        // reports ERROR_ADIDNOTREADY, as the default branch does.
                        SdkConfig.setApiMode(true);
                        if (listener != null) listener.onError(ERROR_ADIDNOTREADY, "no ad source");
                        break;
                    case 2:
                        SdkConfig.setApiMode(false);
                        BirdAdLoader.get(sContext).loadNative(context, SdkAgent.getNativeSlot(SdkAgent.this), adConfig, listener);
                        break;
                    default:
                        if (listener != null) listener.onError(ERROR_ADIDNOTREADY, "no ad source");
                }
            }

            @Override
            public void onConfigError() {
                if (listener != null) listener.onError(ERROR_NOCONFIG, "no config");
            }
        });


    }

    public static int getNativeWeight(SdkAgent sdkAgent) {
        return sdkAgent.nativeWeight;
    }

    public static String getNativeSlot(SdkAgent sdkAgent) {
        return sdkAgent.nativeSlot;
    }

    /**
     * requestConfigInfo calls onConfigReady synchronously when a config is already applied, and
     * otherwise after the network response. A failed fetch, a failed decryption or a failed parse
     * goes to onConfigError.
     */
    public interface ConfigCallback {
        void onConfigReady();
        void onConfigError();
    }

    // Picks a network from "ttSdk:w,apiSdk:w,ttBird:w": 0 = ttSdk, 1 = apiSdk, 2 = ttBird
    private int parseWeight(String s) {

        // These defaults are used when the string has fewer than three comma-separated parts. Each
        // one parses to -1, which counts that network as off.
        String ttStrategy = "ttSdk:-1", apiStrategy = "apiSdk:-1", birdStrategy = "ttBird:-1";
        int ttWeight, apiWeight, birdWeight;
        if (s == null) {
            return 0;
        }

        // Parts are taken by position, and the label before each colon is never checked, so the
        // first part always counts as ttSdk whatever it is named.
        String sTmp[] = s.split(",");
        try {
            ttStrategy = sTmp[0];
        } catch (Exception e) {
            e.printStackTrace();

        }
        try {
            apiStrategy = sTmp[1];
        } catch (Exception e) {
            e.printStackTrace();

        }

        try {
            birdStrategy = sTmp[2];
        } catch (Exception e) {
            e.printStackTrace();

        }

        // A part without a colon or with a non-numeric value falls back to -1. Example: an empty
        // weight string splits into one empty part, so all three weights become -1 and the first
        // check below returns 2.
        try {
            ttWeight = Integer.parseInt(ttStrategy.split(":")[1]);
        } catch (Exception e) {
            e.printStackTrace();
            ttWeight = -1;
        }
        try {
            apiWeight = Integer.parseInt(apiStrategy.split(":")[1]);
        } catch (Exception e) {
            e.printStackTrace();
            apiWeight = -1;
        }

        try {
            birdWeight = Integer.parseInt(birdStrategy.split(":")[1]);
        } catch (Exception e) {
            e.printStackTrace();
            birdWeight = -1;
        }


        // When at most one weight is positive, the three checks pick without any randomness, and
        // this first check returns 2 when none is positive. Example: "ttSdk:0,apiSdk:1,ttBird:0"
        // fails this check and returns 1 at the next one.
        if (apiWeight <= 0 && ttWeight <= 0) {
            return 2;
        }

        if (ttWeight <= 0 && birdWeight <= 0) {
            return 1;
        }

        if (apiWeight <= 0 && birdWeight <= 0) {
            return 0;
        }


        // At least two weights are positive here. A negative weight counts as zero, so it neither
        // lowers the sum nor shifts the ranges below.
        ttWeight = Math.max(ttWeight, 0);
        apiWeight = Math.max(apiWeight, 0);
        birdWeight = Math.max(birdWeight, 0);
        Random ran = new Random();
        // nextVal runs from 1 to sum. Example with tt=5, api=3, bird=2: the sum is 10 and
        // nextVal is 1..10. 9..10 gives 2, 6..8 gives 1 and 1..5 gives 0.
        int nextVal = 1 + ran.nextInt(apiWeight + ttWeight + birdWeight);


        if (nextVal > (apiWeight + ttWeight)) {
            return 2;
        } else if (nextVal > ttWeight) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Returns "" when adIds has no entry for the ad type, or when the weight is outside 0..2,
     * including -1 from loadWeight. Otherwise it delegates to initSdkFromSlot, which may return
     * null.
     */
    private String resolveSlotId(String adIdKey, final int weight) {
        JSONObject adInfo = adIds.optJSONObject(adIdKey);
        if (adInfo == null) {
            return "";
        }


        // 1 -> "api", 2 -> "tt"
        String adIdJsonField;
        switch (weight) {
            case 0:
                // Weight 0 reads the same "tt" field as weight 2, but initSdkFromSlot initializes
                // no backend for it.
                adIdJsonField = "tt";
                break;
            case 1:
                adIdJsonField = "api";
                break;
            case 2:
                adIdJsonField = "tt";
                break;
              default:
                return "";
        }

        // A missing field yields an empty string, which initSdkFromSlot rejects as too short and
        // turns into null.
        String adIdPackage = adInfo.optString(adIdJsonField);
        return initSdkFromSlot(adIdPackage, weight);
    }

    // The value after an 8-character prefix holds six "_"-separated parts; the fourth is the slot id
    private String initSdkFromSlot(String adIdPackage, int weight) {
        if (adIdPackage == null) {
            return null;
        }

        if (adIdPackage.length() <= 8) {
            return null;
        }
        // Example: "ABCDEFGHs_i_p_S_a_q" loses its eight-character prefix and splits into s, i, p,
        // S, a, q, so S is returned as the slot. Any parts after the sixth are ignored.
        adIdPackage = adIdPackage.substring(8);
        String[] splits = adIdPackage.split("_");
        if (splits.length < 6) {
            return null;
        }
        String secret, id, slot;
        secret = splits[0];
        id = splits[1];
        slot = splits[3];
        adIdPackage = splits[2];
        String appId = splits[4];
        String posId = splits[5];
        // Every resolved slot initializes its backend again. When several ad types use the same
        // network, the init call runs once per type, each time with that type's own values.
        switch (weight) {
            case 1:
                PayMethodItem.init(PayMethodItem.getAdManager(sContext), secret, adIdPackage, id, appId);
                break;
            case 2:
                BirdSdk.init(BirdSdk.getAdManager(sContext), secret, adIdPackage, id, appId, posId);
                break;
            default:
                break;
        }
        return slot;
    }

    /**
     * Returns the API backend's manager, built from the application context saved by getInstance.
     */
    public ApiAdManager getAdManager() {
        return PayMethodItem.getAdManager(sContext);
    }

    public boolean getIsOffline() {
        return this.offline;
    }

    public void setIsOffline(boolean isOffline) {
        this.offline = isOffline;
    }

    public boolean isInitOk() {
        return initialized;
    }

    /**
     * Delegates to the API manager and relies on sContext, so getInstance must have run first.
     */
    public void requestPermission() {
        getAdManager().requestPermission(sContext);
    }

    /**
     * Answers immediately once initialized is true; otherwise it fetches the config URL and
     * reports the outcome through the callback.
     */
    public void requestConfigInfo(final ConfigCallback callback) {
        if (isInitOk()) {
            if (callback != null) callback.onConfigReady();
            return;
        }
        spMagr.get("update_data_time");
        long now = System.currentTimeMillis() / 1000L;

        // Calls made before the first success are not merged, so each one issues its own request.
        NetRequester.get(SdkConfig.getConfigUrl(), new NetClient.ResponseCallback() {

            @Override
            public void onResponse(NetCall call, NetResponse response) {
                try {

                    if (response.getBody() == null) {
                        if (callback != null) callback.onConfigError();
                        return;
                    }
                    // The body is decoded as UTF-8 and decrypted with SdkConfig.appId, which init
                    // sets. The decrypted text is what applyConfig parses and stores.
                    String s = new String(response.getBody().getBytes(), "utf-8");
                    s = ConfigDecryptor.decrypt(s, SdkConfig.appId);

                    JSONObject json = new JSONObject(s);
                    // A config counts only if it has a non-empty "version" and applies without
                    // error; otherwise the code falls through to onConfigError.
                    if (!TextUtils.isEmpty(json.optString("version"))
                            && applyConfig(s)) {
                        // The timestamp is stored in seconds.
                        spMagr.put("update_data_time", Long.valueOf(System.currentTimeMillis() / 1000));
                        if (callback != null) callback.onConfigReady();
                        return;
                    }
                } catch (Throwable e) {
                    // Any Throwable ends up here, including one thrown by onConfigReady itself,
                    // and then onConfigError is reported as well.
                    e.printStackTrace();
                }
                if (callback != null) callback.onConfigError();
            }

            @Override
            public void onFailure(NetCall call, IOException e) {
                if (callback != null) callback.onConfigError();
            }
        });

    }

    private boolean applyConfig(String data) {
        if (data == null || data.equals("")) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(data);

            SdkConfig.version = json.optString("version");
            JSONObject cfg = json.optJSONObject("cfg");
            // A missing "cfg" object leaves cfg null. The exception that follows is caught below,
            // and the method returns false.
            gameUrl = cfg.optString("game_ad_url");

            JSONObject aliyunLogService = cfg.optJSONObject("aliyun_log_service");
            if (aliyunLogService != null) {
                // The log settings object is created once. On each apply its fields are
                // overwritten one by one and AliyunLogger.reload is then called.
                if (SdkConfig.logConfig == null) {
                    SdkConfig.logConfig = new AliyunLogConfig();
                }
                SdkConfig.logConfig.accessKeyId = aliyunLogService.optString("access_key_id");
                SdkConfig.logConfig.accessKeySecret = aliyunLogService.optString("access_key_secret");
                SdkConfig.logConfig.endpoint = aliyunLogService.optString("endpoint");
                SdkConfig.logConfig.logTopic = aliyunLogService.optString("log_topic");
                SdkConfig.logConfig.logSource = aliyunLogService.optString("log_source");
                SdkConfig.logConfig.projectName = aliyunLogService.optString("project_name");
                AliyunLogger.reload();
            }


            // parseAdInfo initializes the ad backends while it resolves slots. If it throws part
            // way through, the fields it has already written stay changed while initialized
            // remains false.
            parseAdInfo(cfg.optJSONObject("ad"));
            // The decrypted config text is saved under "last_app_data", and initialized is set
            // only after this step succeeds.
            spMagr.put("last_app_data", data);


            initialized = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;

        }

    }

    /**
     * Weights must be computed before slots, because resolveSlotId uses each weight to choose the
     * JSON field and the backend to initialize. A missing "id" or "strategy" object becomes null,
     * the later lookups then throw, and applyConfig catches that.
     */
    public void parseAdInfo(JSONObject json) {
        adIds = json.optJSONObject("id");
        strategy = json.optJSONObject("strategy");
        flashWeight = loadWeight("flash");
        bannerWeight = loadWeight("banner");
        interstitialWeight = loadWeight("interstitial");
        videoWeight = loadWeight("video");
        fullScreenWeight = loadWeight("full");
        feedWeight = loadWeight("feed");
        nativeWeight = loadWeight("native");
        gameWeight = loadWeight("game");

        flashSlot = resolveSlotId("flash", flashWeight);
        bannerSlot = resolveSlotId("banner", bannerWeight);
        interstitialSlot = resolveSlotId("interstitial", interstitialWeight);
        videoSlot = resolveSlotId("video", videoWeight);
        fullScreenSlot = resolveSlotId("full", fullScreenWeight);
        feedSlot = resolveSlotId("feed", feedWeight);
        nativeSlot = resolveSlotId("native", nativeWeight);
        gameSlot = resolveSlotId("game", gameWeight);

        // readIntConfig throws NumberFormatException on a non-numeric value, which also fails the
        // whole apply.
        bannerType = readIntConfig("bannerType");
        interType = readIntConfig("interType");
    }

    private int readIntConfig(String name) {
        String val = strategy.optString(name);

        if (val == null || "".equals(val)) {
            return 0;
        }
        return Integer.parseInt(val);
    }

    /**
     * Returns -1 when the ad type has no strategy object. A present object without "weight" passes
     * "" to parseWeight, which yields 2.
     */
    private int loadWeight(String name) {
        JSONObject strategy = this.strategy.optJSONObject(name);
        if (strategy == null) {
            return -1;
        }
        return parseWeight(strategy.optString("weight"));
    }

    /**
     * These static getters return the values written by parseAdInfo. Before any config they hold
     * the field defaults: 0 for weights, null for slots and the two type selectors at 0.
     */
    public static int getFlashWeight(SdkAgent sdkAgent) {
        return sdkAgent.flashWeight;
    }

    public static String getFlashSlot(SdkAgent sdkAgent) {
        return sdkAgent.flashSlot;
    }

    public static int getBannerWeight(SdkAgent sdkAgent) {
        return sdkAgent.bannerWeight;
    }

    public static String getBannerSlot(SdkAgent sdkAgent) {
        return sdkAgent.bannerSlot;
    }

    public static int getInterstitialWeight(SdkAgent sdkAgent) {
        return sdkAgent.interstitialWeight;
    }

    public static String getInterstitialSlot(SdkAgent sdkAgent) {
        return sdkAgent.interstitialSlot;
    }

    public static int getVideoWeight(SdkAgent sdkAgent) {
        return sdkAgent.videoWeight;
    }

    public static String getVideoSlot(SdkAgent sdkAgent) {
        return sdkAgent.videoSlot;
    }

    public static String getGameSlot(SdkAgent sdkAgent) {
        return sdkAgent.gameSlot;
    }

    public static int getGameWeight(SdkAgent sdkAgent) {
        return sdkAgent.gameWeight;
    }

    public static int getFeedWeight(SdkAgent sdkAgent) {
        return sdkAgent.feedWeight;
    }

    public static String getFeedSlot(SdkAgent sdkAgent) {
        return sdkAgent.feedSlot;
    }

    public static int getInterType(SdkAgent sdkAgent) {
        return sdkAgent.interType;
    }

    public static int getBannerType(SdkAgent sdkAgent) {
        return sdkAgent.bannerType;
    }
}
