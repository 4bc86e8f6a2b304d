/*
 * Builds the reader-bottom banner for the CSJ platform, choosing per call between two paths. With
 * a probability set by the ttRenderRate attribute, it hands the banner to CsjFeedAdLoader with
 * slot ids from ttRenderSlotIdArray and no padding. Otherwise it pads the container, takes slot
 * ids from ttSlotIdArray and loads an express banner whose events reach the returned
 * CsjBannerAdRequest. In both paths the comma-separated id list replaces the banner's keys only
 * when it is non-empty.
 */
package com.lanrera.android.banner;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.lanrera.android.ad.base.AdCallback;
import com.lanrera.android.ad.base.AdManager2;
import com.lanrera.android.ad.base.ZxAdSlot;
import com.lanrera.android.ad.base.banner.BannerAd;
import com.lanrera.android.ad.base.banner.BannerAdFactory;
import com.lanrera.android.ad.base.banner.InteractionAdCallback;
import com.lanrera.android.ad.base.config.AdCode;
import com.lanrera.android.ad.base.config.AdGroup;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.ScreenUtil;
import com.lanrera.android.identity.DeviceUtils;

import java.util.Arrays;
import java.util.Random;

public class CsjBannerAdLoader implements BannerAdFactory {
    @Override
    public AdCallback createAd(BannerAd bannerAd, AdGroup adGroup) {
        boolean renderTemplate = shouldRenderTemplate(adGroup);
        if (renderTemplate) {
            String slotId = adGroup.getAttrValue(AdCode.CSJ, ZxAdSlot.READER_BOTTOM_BANNER, "ttRenderSlotIdArray");
            Logger2.debug("ZxAdLogger", "CSJBannerAdLoader load render slotIds : " + slotId);
            if (!TextUtils.isEmpty(slotId)) {
                bannerAd.setKeys(Arrays.asList(slotId.split(",")));
            }
            bannerAd.getContainer().setPadding(0, 0, 0, 0);
            return new CsjFeedAdLoader(bannerAd);
        } else {
            String slotId = adGroup.getAttrValue(AdCode.CSJ, ZxAdSlot.READER_BOTTOM_BANNER, "ttSlotIdArray");
            Logger2.debug("ZxAdLogger", "CSJBannerAdLoader load banner slotIds : " + slotId);
            if (!TextUtils.isEmpty(slotId)) {
                bannerAd.setKeys(Arrays.asList(slotId.split(",")));
            }
            ViewGroup container = bannerAd.getContainer();
            container.setPadding(
                    ScreenUtil.dpToPx(AdManager2.getInstance().getContext(), 20),
                    ScreenUtil.dpToPx(AdManager2.getInstance().getContext(), 7),
                    ScreenUtil.dpToPx(AdManager2.getInstance().getContext(), 16),
                    ScreenUtil.dpToPx(AdManager2.getInstance().getContext(), 7));
            // The express path always picks with index 0, while the feed path passes a rising
            // request count.
            String unitId = AdManager2.getInstance().pickSlotId(bannerAd.getKeys(), 0);
            // getListener must return an InteractionAdCallback here, or the cast throws
            // ClassCastException.
            CsjBannerAdRequest request = new CsjBannerAdRequest((InteractionAdCallback) bannerAd.getListener(), container);
            // The banner's position value serves as the slide interval in seconds and is
            // multiplied by 1000 when the ad loads.
            request.setRefreshInterval(bannerAd.getPosition());
            // The express width is the screen width in dp minus 40, so a 360 dp screen asks for
            // 320 by 40.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(unitId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(600, 90)
                    .setExpressViewAcceptedSize(DeviceUtils.pxToDp(AdManager2.getInstance().getContext(), ScreenUtil.getScreenWidth(AdManager2.getInstance().getContext())) - 40, 40)
                    .build();
            TTAdNative ttAdManager = TTAdSdk.getAdManager().createAdNative(bannerAd.getActivity());
            ttAdManager.loadBannerExpressAd(adSlot, request);
            return request;
        }
    }

    private int getRenderRate(AdGroup adGroup) {
        String renderRate = adGroup.getAttrValue(AdCode.CSJ, ZxAdSlot.READER_BOTTOM_BANNER, "ttRenderRate");
        // An empty or missing rate gives 0, so the template path is never taken; a non-numeric
        // value throws NumberFormatException.
        return !TextUtils.isEmpty(renderRate) ? Integer.valueOf(renderRate) : 0;
    }

    /**
     * @return 是否应该请求模板广告
     */
    private boolean shouldRenderTemplate(AdGroup adGroup) {
        int mRenderRate = getRenderRate(adGroup);
        // nextInt(100) yields 0 to 99, so a rate of 30 takes the template path on 30 of 100 draws,
        // a rate of 0 never does and a rate of 100 or more always does.
        int random = new Random().nextInt(100);
        return random < mRenderRate;
    }
}
