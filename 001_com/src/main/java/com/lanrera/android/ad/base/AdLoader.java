/*
 * Turns an ad request into a running ad. It resolves the rule config for the request's position,
 * checks the network and picks an ad code, either by weighted rotation through AdTurnManager or
 * straight from the config. It then looks up the SDK factory for the request's source name and
 * hands the request over. On a first load, the caller's listener is replaced by a type-specific
 * wrapper that carries the request, and the result is wrapped in an AdRetryHandler registered on
 * that wrapper, so later errors can call loadWithFlags again with retry or skip set. Each failure
 * here is reported through the listener wrapper and returns AdCallback.EMPTY.
 */
package com.lanrera.android.ad.base;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.text.TextUtils;

import com.lanrera.android.ad.base.banner.BannerAd;
import com.lanrera.android.ad.base.banner.BannerAdFactory;
import com.lanrera.android.ad.base.banner.InteractionAdCallback;
import com.lanrera.android.ad.base.banner.InteractionAdDelegate;
import com.lanrera.android.ad.base.feed.FeedAdFactory;
import com.lanrera.android.ad.base.feed.FeedAdListener;
import com.lanrera.android.ad.base.feed.FeedAdListenerWrapper;
import com.lanrera.android.ad.base.feed.FeedAdSlot;
import com.lanrera.android.ad.base.config.AdCode;
import com.lanrera.android.ad.base.config.AdConfigManager;
import com.lanrera.android.ad.base.config.AdGroup;
import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.config.SourceType;
import com.lanrera.android.ad.base.d.InteractionAd;
import com.lanrera.android.ad.base.d.InteractionAdFactory;
import com.lanrera.android.ad.base.d.InteractionAdListener;
import com.lanrera.android.ad.base.d.InteractionAdListenerWrapper;
import com.lanrera.android.ad.base.mix.MixAdHelper;
import com.lanrera.android.ad.base.reward.RewardVideoAd2;
import com.lanrera.android.ad.base.reward.RewardVideoListener;
import com.lanrera.android.ad.base.reward.RewardVideoListenerWrapper;
import com.lanrera.android.ad.base.reward.RewardVideoLoader;
import com.lanrera.android.ad.base.splash.SplashAd2;
import com.lanrera.android.ad.base.splash.SplashListener;
import com.lanrera.android.ad.base.splash.SplashListenerWrapper;
import com.lanrera.android.ad.base.splash.SplashLoader;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 广告加载
 */
public class AdLoader {

    /**
     * Receives the result of load on the main thread, or EMPTY if refreshing or loading throws.
     */
    public interface LoadCallback {
        void onLoaded(AdCallback callback);
    }


    //先刷新广告配置，再加载广告
    public static void load(final AdRequest2 request, final LoadCallback loadCallback) {
        // The config refresh runs on an io thread, and loadAd plus the callback run on the main
        // thread after it. An exception in the refresh, in loadAd or in onLoaded itself reaches
        // the error consumer, so onLoaded can run a second time with EMPTY if the first call
        // throws.
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                AdConfigManager.getInstance().forceUpdateConfig();
                return true;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        AdCallback adCallback = loadAd(request);
                        loadCallback.onLoaded(adCallback);
                    }
                })
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.debug("ZxAdLogger", "AdLoader load error : " + throwable);
                        loadCallback.onLoaded(AdCallback.EMPTY);
                    }
                });
    }

    /**
     * Returns an AdRetryHandler around the loaded ad rather than the ad itself, so the handler can
     * swap in a new ad on retry while the caller keeps the same reference.
     */
    public static AdCallback loadAd(final AdRequest2 request) {
        //控制Mix广告的使用
        final AdRequest2 adRequest = resolveConfig(request);
        // If the resolved request still names the "mix" source, nothing loads: a fresh wrapper
        // reports the rule-config-null error code and EMPTY is returned.
        boolean isMixConfig = "mix".equals(adRequest.getSourceName());
        if (isMixConfig) {
            AdListener listener = adRequest.getListener();
            AdListenerWrapper listenerWrapper = new AdListenerWrapper(listener);
            listenerWrapper.onAdRequestError(AdErrorCode.AD_RULE_CONFIG_IS_NULL.code, AdErrorCode.AD_RULE_CONFIG_IS_NULL.message, null);
            return AdCallback.EMPTY;
        } else {
            AdCallback adCallback = loadWithFlags(adRequest, false, false, isMixConfig);
            AdRetryHandler adRetryHandler = new AdRetryHandler(adCallback);
            // A non-EMPTY result only comes from a switch branch, which on this first load has
            // already replaced the request's listener with a wrapper; the cast relies on that.
            // After an early failure the listener is still the caller's own, and no handler is
            // attached.
            if (adCallback != AdCallback.EMPTY) {
                AdListenerWrapper wrapper = (AdListenerWrapper) adRequest.getListener();
                wrapper.setRetryHandler(adRetryHandler);
            }
            return adRetryHandler;
        }
    }

    private static AdRequest2 resolveConfig(AdRequest2 request) {
        return MixAdHelper.selectMixAd(request);
    }


    /**
     * retry keeps the rotation index, and skip moves to the next item in
     * AdTurnManager.selectAdCode. With either flag set, the request's listener is expected to be
     * the wrapper installed by the first load and is reused, so its stats fields and retry handler
     * carry over.
     */
    public static AdCallback loadWithFlags(final AdRequest2 adRequest, boolean retry, boolean skip, boolean isMixConfig) {
        //广告加载器
        Logger2.debug("ZxAdLogger", "AdLoader load" + " : retry " + retry + " skip : " + skip + " isMixConfig : " + isMixConfig);
        //规则为空时，按广告位从配置中获取
        AdRuleConfig adRuleConfig = adRequest.getRuleConfig();
        PositionCode positionCode = adRequest.getPositionCode();
        if (adRuleConfig == null) {
            adRuleConfig = AdConfigManager.getInstance().getAdRuleConfig(positionCode);
        }
        //监听器
        AdListener adListener = adRequest.getListener();
        AdListenerWrapper adListenerWrapper;
        if (retry || skip) {
            adListenerWrapper = (AdListenerWrapper) adRequest.getListener();
        } else {
            adListenerWrapper = new AdListenerWrapper(adListener);
        }
        // Errors from here on go through adListenerWrapper. On a first load it has no adConfig or
        // retry handler and forwards straight to the caller's listener. On retry or skip it is the
        // registered wrapper, so a further error can start another retry.
        if (adRuleConfig == null) {
            adListenerWrapper.onAdRequestError(AdErrorCode.AD_RULE_CONFIG_IS_NULL.code, AdErrorCode.AD_RULE_CONFIG_IS_NULL.message, null);
            return AdCallback.EMPTY;
        }
        // The slot comes from the resolved rule config's position code, not from the request's own
        // position code.
        ZxAdSlot slot = adRuleConfig.positionCode.convert2AdSlot();
        adListenerWrapper.setPageName(adRequest.getTag());
        adListenerWrapper.setAdSlot(slot.name());
        adListenerWrapper.setSource(adRequest.getSource());

        boolean networkAvailable = NetworkUtil.isNetworkAvailable(adRequest.getContext());
        if (!networkAvailable) {//检查网络是否存在
            adListenerWrapper.onAdRequestError(AdErrorCode.ERROR_NO_NETWORK.code, AdErrorCode.ERROR_NO_NETWORK.message, null);
            return AdCallback.EMPTY;
        }
        AdGroup adGroup;
        AdCode adCode;

        // A slot is on turn when AdTurnManager holds an index other than -1 for it; a new day
        // clears all indexes, which sends the slot back to the config path.
        boolean onTurn = AdTurnManager.getInstance().isOnTurn(slot);
        Logger2.debug("ZxAdLogger", "adLoader load" + " onTurn : " + onTurn);

        if (onTurn) {
            //检查配置是否存在
            adGroup = adRuleConfig.getAdGroup();
            if (adGroup == null) {
                adListenerWrapper.onAdRequestError(AdErrorCode.AD_GROUP_IS_NULL.code, AdErrorCode.AD_GROUP_IS_NULL.message, null);
                return AdCallback.EMPTY;
            }
            //按权重规则，轮询请求广告
            adCode = AdTurnManager.getInstance().selectAdCode(slot, retry, skip, adGroup);
        } else {
            adGroup = adRuleConfig.getAdGroup();
            if (adGroup == null) {
                adListenerWrapper.onAdRequestError(AdErrorCode.AD_GROUP_IS_NULL.code, AdErrorCode.AD_GROUP_IS_NULL.message, null);
                return AdCallback.EMPTY;
            }
            //检查配置是否存在，配置中获取的是什么就用什么请求
            adCode = adGroup.getAdCode();
            // Taking the config's code also records that code's position in the rotation, and with
            // a positive total of turns this makes the slot on turn for later loads.
            if (!isMixConfig) {
                AdTurnManager.getInstance().updateIndex(slot, adCode, adGroup); //更新序号
            }
        }

        // Group and code are stored on the wrapper here so that exposure can record the show
        // against them.
        SourceType sourceType = adGroup.sourceType;
        adListenerWrapper.setAdGroup(adGroup);
        adListenerWrapper.setAdCode(adCode);

        List<String> adIds = new ArrayList<>();

        //仅支持SDK广告源
        if (sourceType == SourceType.SDK) {
            if (adCode == null) {
                adListenerWrapper.onAdRequestError(AdErrorCode.AD_CODE_IS_NULL.code, AdErrorCode.AD_CODE_IS_NULL.message, null);
                return AdCallback.EMPTY;
            }

            //slotId
            List<String> idList = adGroup.getSlotId(adCode, slot, adRequest.isLandscape());
            // Only the first id is used for the stats field and the empty check; the whole list
            // goes into the request's keys for the loader.
            String firstCodeId = AdManager2.getInstance().getFirstSlotId(idList);
            adListenerWrapper.setAdSlotId(firstCodeId);
            adListenerWrapper.setAdChannel(AdChannel.from(adCode).name());//广告商
            if (TextUtils.isEmpty(adListenerWrapper.getAdSlotId())) {
                adListenerWrapper.onAdRequestError(AdErrorCode.AD_CODE_ID_IS_EMPTY.code, AdErrorCode.AD_CODE_ID_IS_EMPTY.message, null);
                return AdCallback.EMPTY;
            }
            adRequest.setKeys(idList); //更新要请求的广告Id
            //不同的广告类型
            String sourceName = adRequest.getSourceName();
            // On a first load, each branch wraps the caller's listener in the wrapper type for
            // that ad, copies the stats fields into it, stores it on the request and gives it the
            // request, so its error callback can consult isReady and isExpired. The cast of the
            // caller's listener must match the source name. On retry or skip the existing wrapper
            // is kept.
            switch (sourceName) {
                case "splash": {
                    SplashLoader splashLoader = AdManager2.getInstance().getSplashProvider(sourceType, adCode);
                    if (splashLoader != null) {
                        if (!retry && !skip) {
                            SplashListenerWrapper listenerWrapper = new SplashListenerWrapper((SplashListener) adListener);
                            listenerWrapper.copyFrom(adListenerWrapper);
                            adRequest.setListener(listenerWrapper);
                            listenerWrapper.setAdConfig(adRequest);
                        }
                        return splashLoader.load((SplashAd2) adRequest, adGroup);
                    }

                }
                break;
                case "feed": {
                    FeedAdFactory factory = AdManager2.getInstance().getFeedProvider(sourceType, adCode);
                    if (factory != null) {
                        if (!retry && !skip) {
                            FeedAdListenerWrapper listenerWrapper = new FeedAdListenerWrapper((FeedAdListener) adListener);
                            listenerWrapper.copyFrom(adListenerWrapper);
                            adRequest.setListener(listenerWrapper);
                            listenerWrapper.setAdConfig(adRequest);
                        }
                        return factory.createAd((FeedAdSlot) adRequest, adGroup);
                    }
                }
                break;
                case "interaction":
                    InteractionAdFactory interactionAdProvider = AdManager2.getInstance().getDrawProvider(sourceType, adCode);
                    if (interactionAdProvider != null) {
                        if (!retry && !skip) {
                            InteractionAdListenerWrapper listenerWrapper = new InteractionAdListenerWrapper((InteractionAdListener) adListener);
                            listenerWrapper.copyFrom(adListenerWrapper);
                            adRequest.setListener(listenerWrapper);
                            listenerWrapper.setAdConfig(adRequest);
                        }
                        return interactionAdProvider.createAd((InteractionAd) adRequest, adGroup);
                    }
                    break;
                case "banner": {
                    BannerAdFactory bannerAdProvider = AdManager2.getInstance().getBannerProvider(sourceType, adCode);
                    if (bannerAdProvider != null) {
                        if (!retry && !skip) {
                            InteractionAdDelegate listenerWrapper = new InteractionAdDelegate((InteractionAdCallback) adListener);
                            listenerWrapper.copyFrom(adListenerWrapper);
                            adRequest.setListener(listenerWrapper);
                            listenerWrapper.setAdConfig(adRequest);
                        }
                        return bannerAdProvider.createAd((BannerAd) adRequest, adGroup);
                    }

                }
                break;
                case "video":
                    RewardVideoLoader videoLoader = AdManager2.getInstance().getRewardProvider(sourceType, adCode);
                    if (videoLoader != null) {

                        if (!retry && !skip) {
                            RewardVideoListenerWrapper listenerWrapper = new RewardVideoListenerWrapper((RewardVideoListener) adListener);
                            listenerWrapper.copyFrom(adListenerWrapper);
                            adRequest.setListener(listenerWrapper);
                            listenerWrapper.setAdConfig(adRequest);
                        }
                        return videoLoader.load((RewardVideoAd2) adRequest, adGroup);
                    }
                    break;
                default:
                    break;
            }
            // Reached when no factory is registered for this source type and ad code, or when the
            // source name matches no case.
            adListenerWrapper.onAdRequestError(AdErrorCode.AD_LOADER_IS_NULL.code, AdErrorCode.AD_LOADER_IS_NULL.message, null);
            return AdCallback.EMPTY;
        }
        // Any source type other than SDK ends here with the no-support error.
        adListenerWrapper.onAdRequestError(AdErrorCode.AD_NO_SUPPORT.code, AdErrorCode.AD_NO_SUPPORT.message, null);
        return AdCallback.EMPTY;
    }


}
