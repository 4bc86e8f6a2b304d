package com.talmetec.sdk.view.handler;

import com.talmetec.sdk.client.AdRequest;
import com.talmetec.sdk.client.AdType;
import com.talmetec.sdk.exception.AdSdkRuntimeException;
import com.talmetec.sdk.service.ad.entity.AdResponse;
import com.talmetec.sdk.service.ad.entity.ResponseData;

/**
 * 视图广告句柄工厂
 */
public abstract class AdHandlerFactoryAdapter extends AdHandlerFactory {

    /**
     * Adapters are reached only through DEFAULT's createSdkHandler and createApiHandler. Calling
     * createAdHandler directly throws.
     */
    @Override
    public AdHandler createAdHandler(AdResponse adResponse) {
        throw new AdSdkRuntimeException("AdHandlerFactoryAdapter not support createAdHandler");
    }

    /**
     * SDK and API sources share the same per-ad-type dispatch. A subclass that needs the two
     * handled differently must override this method or createApiHandler.
     */
    @Override
    protected AdHandler createSdkHandler(AdRequest adRequest, ResponseData responseData) {
        return createHandlerByAdType(adRequest, responseData);
    }

    @Override
    protected AdHandler createApiHandler(AdRequest adRequest, ResponseData responseData) {
        return createHandlerByAdType(adRequest, responseData);
    }

    /**
     * 确定广告一个广告数据是哪个广告句柄来处理
     *
     * @param adRequest  广告请求
     * @param responseData 广告响应数据
     * @return AdHandler
     */
    AdHandler createHandlerByAdType(AdRequest adRequest, ResponseData responseData) {
        // Routes the request's ad type to one create method. Each of those returns null by
        // default, so a subclass overrides only the types it supports. The comparison uses ==, so
        // the type must be one of the AdType constants. A null or unlisted type returns null,
        // which DEFAULT turns into EXCEPTION_HANDLER.
        AdType adType = adRequest.getAdType();
        if (AdType.SPLASH == adType) {
            return createSplashHandler(adRequest, responseData);
        } else if (AdType.INFORMATION_FLOW == adType) {
            return createInformationFlowHandler(adRequest, responseData);
        } else if (AdType.INTERSTITIAL == adType) {
            return createInterstitialHandler(adRequest, responseData);
        } else if (AdType.BANNER == adType) {
            return createBannerHandler(adRequest, responseData);
        } else if (AdType.REWARD_VIDEO == adType) {
            return createRewardVideoHandler(adRequest, responseData);
        } else if (AdType.REWARD_VIDEO_DOWNLOAD == adType) {
            return createRewardVideoDownloadHandler(adRequest, responseData);
        } else if (AdType.FULL_SCREEN_VIDEO == adType) {
            return createFullScreenVideoHandler(adRequest, responseData);
        }
        return null;
    }

    /**
     * 创建全屏视频广告句柄
     *
     * @param adRequest    广告请求
     * @param responseData 广告响应数据
     * @return AdHandler
     */
    protected AdHandler createFullScreenVideoHandler(AdRequest adRequest, ResponseData responseData) {
        return null;
    }

    /**
     * 创建激励视频下载场广告句柄
     *
     * @param adRequest    广告请求
     * @param responseData 广告响应数据
     * @return AdHandler
     */
    protected AdHandler createRewardVideoDownloadHandler(AdRequest adRequest, ResponseData responseData) {
        return null;
    }

    /**
     * 创建激励视频广告句柄
     *
     * @param adRequest    广告请求
     * @param responseData 广告响应数据
     * @return AdHandler
     */
    protected AdHandler createRewardVideoHandler(AdRequest adRequest, ResponseData responseData) {
        return null;
    }

    /**
     * 创建 Banner 广告场景下的广告句柄
     *
     * @param adRequest    广告请求
     * @param responseData 广告响应数据
     * @return AdHandler
     */
    protected AdHandler createBannerHandler(AdRequest adRequest, ResponseData responseData) {
        return null;
    }

    /**
     * 创建 Interstitial 广告场景下的广告句柄
     *
     * @param adRequest    广告请求
     * @param responseData 广告响应数据
     * @return AdHandler
     */
    protected AdHandler createInterstitialHandler(AdRequest adRequest, ResponseData responseData) {
        return null;
    }

    /**
     * 创建 Splash 广告场景下的广告句柄
     *
     * @param adRequest    广告请求
     * @param responseData 广告响应数据
     * @return AdHandler
     */
    protected AdHandler createSplashHandler(AdRequest adRequest, ResponseData responseData) {
        return null;
    }

    /**
     * 创建 InformationFlow广告场景下的广告句柄
     *
     * @param adRequest    广告请求
     * @param responseData 响应数据
     * @return AdHandler
     */
    protected AdHandler createInformationFlowHandler(AdRequest adRequest, ResponseData responseData) {
        return null;
    }
}
