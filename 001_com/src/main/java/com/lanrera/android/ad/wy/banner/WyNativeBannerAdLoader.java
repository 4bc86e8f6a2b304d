/*
 * Builds WY native banner requests. It reads a comma-separated slot id list from the ad group and,
 * when the list is non-empty, sets it as the banner's keys before the request starts loading.
 */
package com.lanrera.android.ad.wy.banner;

import android.text.TextUtils;

import com.lanrera.android.ad.base.AdCallback;
import com.lanrera.android.ad.base.ZxAdSlot;
import com.lanrera.android.ad.base.banner.BannerAd;
import com.lanrera.android.ad.base.banner.BannerAdFactory;
import com.lanrera.android.ad.base.config.AdCode;
import com.lanrera.android.ad.base.config.AdGroup;
import com.lanrera.android.log.Logger2;

import java.util.Arrays;

/**
 * <p>
 *   WY广告加载器
 * </p>
 */
public class WyNativeBannerAdLoader implements BannerAdFactory {

    @Override
    public AdCallback createAd(BannerAd adSlot, AdGroup group) {
        String pos = group.getAttrValue(AdCode.CSJ, ZxAdSlot.READER_BOTTOM_BANNER, "wySlotIdArray");
        Logger2.debug("ZxAdLogger", "WYNativeBannerAdLoader load slotIds : " + pos);

        if (!TextUtils.isEmpty(pos)) {
            // The pieces are not trimmed, so "a,b" gives keys [a, b] but "a, b" gives [a, " b"].
            adSlot.setKeys(Arrays.asList(pos.split(",")));
        }
        return new WyNativeBannerAdRequest(adSlot);
    }
}
