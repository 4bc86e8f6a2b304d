/*
 * Turns a mix request into a concrete feed or interaction request. It reads the group's ad code
 * and its percentage weights, draws a number from 0 to 99, and stores the matching slot id list on
 * the group under that code. It then gives the chosen ad the mix request's rule config and returns
 * that ad. Any request that is not mix, or that lacks a rule config, ad group or ad code, is
 * returned unchanged.
 */
package com.lanrera.android.ad.base.mix;

import android.text.TextUtils;

import com.lanrera.android.ad.base.AdRequest2;
import com.lanrera.android.ad.base.config.AdCode;
import com.lanrera.android.ad.base.config.AdGroup;
import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.android.ad.base.feed.FeedAdSlot;
import com.lanrera.android.ad.base.d.InteractionAd;
import com.lanrera.android.log.Logger2;

import java.util.Random;

public class MixAdHelper {

    /**
     * Callers get back the input itself on every early exit, so the return value is always usable
     * as a request.
     */
    public static AdRequest2 selectMixAd(AdRequest2 adSlotHolder) {
        if (!"mix".equals(adSlotHolder.getSourceName())) {
            return adSlotHolder;
        }
        // Relies on every request named mix being a MixAd; another type returning that name would
        // throw ClassCastException here.
        MixAd mixAd = (MixAd) adSlotHolder;

        AdRuleConfig adRuleConfig = mixAd.getRuleConfig();
        if (adRuleConfig == null) {
            Logger2.warn("ZxAdLogger", "MixAd adRuleConfig null");
            return adSlotHolder;
        }

        AdGroup adGroup = adRuleConfig.getAdGroup();
        if (adGroup == null) {
            Logger2.warn("ZxAdLogger", "MixAd adGroup null");
            return adSlotHolder;
        }

        AdCode adCode = adGroup.getAdCode();
        if (adCode != null) {
            adGroup.saveItem(adCode);
        } else {
            Logger2.warn("ZxAdLogger", "MixAd adGroup null");
            return adSlotHolder;
        }

        // The draw is uniform over 0..99, so the rates act as percentages, and the weights are
        // re-read on every call.
        int rate = new Random().nextInt(100);
        int feedRate = 0;
        int feedVideoRate = 0;

        // Codes other than WY, CSJ and BIRD leave both rates at 0, so the draw always falls to the
        // interaction branch.
        switch (adCode) {
            case WY:
                feedRate = getRate("wyFeedRate", adGroup);
                feedVideoRate = getRate("wyFeedVideoRate", adGroup);
                break;
            case CSJ:
                feedRate = getRate("ttFeedRate", adGroup);
                feedVideoRate = getRate("ttFeedVideoRate", adGroup);
                break;
            case BIRD:
                feedRate = getRate("birdFeedRate", adGroup);
                feedVideoRate = getRate("birdFeedVideoRate", adGroup);
                break;
        }

        Logger2.debug("ZxAdLogger", "MixAd load adCode : " + adCode);
        // Example: feedRate 30 and feedVideoRate 20 send draws 0–29 to feed, 30–49 to feed video
        // and 50–99 to interaction. If the two rates add up to 100 or more, interaction is never
        // picked.
        if (rate < feedRate) {
            adGroup.saveSlotIds(adCode, getFeedSlotIdArray(adGroup, adCode));
            FeedAdSlot feedAd = mixAd.getFeedAd();
            feedAd.setAdRuleConfig(adRuleConfig);
            return feedAd;
        } else if (rate < feedRate + feedVideoRate) {
            adGroup.saveSlotIds(adCode, getFeedVideoSlotIdArray(adGroup, adCode));
            FeedAdSlot feedVideoAd = mixAd.getFeedAd();
            feedVideoAd.setAdRuleConfig(adRuleConfig);
            return feedVideoAd;
        } else {
            adGroup.saveSlotIds(adCode, getInteractionSlotIdArray(adGroup, adCode));
            InteractionAd interactionAd = mixAd.getInteractionAd();
            interactionAd.setAdRuleConfig(adRuleConfig);
            return interactionAd;
        }
    }

    /**
     * Maps the ad code to its feed slot-id attribute key, falling back to the tt key for unlisted
     * codes. The two helpers below follow the same pattern for interaction and feed video.
     */
    private static String getFeedSlotIdArray(AdGroup adGroup, AdCode adCode) {
        String slotIdArray = "ttFeedSlotIdArray";

        switch (adCode) {
            case WY:
                slotIdArray = "wyFeedSlotIdArray";
                break;
            case CSJ:
                slotIdArray = "ttFeedSlotIdArray";
                break;
            case BIRD:
                slotIdArray = "birdFeedSlotIdArray";
                break;
            default:
        }

        return adGroup.getAttr(slotIdArray);
    }

    private static String getInteractionSlotIdArray(AdGroup adGroup, AdCode adCode) {
        String slotIdArray = "ttInteractionSlotIdArray";

        switch (adCode) {
            case WY:
                slotIdArray = "wyInteractionSlotIdArray";
                break;
            case CSJ:
                slotIdArray = "ttInteractionSlotIdArray";
                break;
            case BIRD:
                slotIdArray = "birdInteractionSlotIdArray";
                break;
            default:
        }

        return adGroup.getAttr(slotIdArray);
    }

    private static String getFeedVideoSlotIdArray(AdGroup adGroup, AdCode adCode) {
        String slotIdArray = "ttFeedVideoSlotIdArray";

        switch (adCode) {
            case WY:
                slotIdArray = "wyFeedVideoSlotIdArray";
                break;
            case CSJ:
                slotIdArray = "ttFeedVideoSlotIdArray";
                break;
            case BIRD:
                slotIdArray = "birdFeedVideoSlotIdArray";
                break;
            default:
        }

        return adGroup.getAttr(slotIdArray);
    }

    /**
     * An absent or empty attribute counts as 0 percent. Text that is not an integer makes
     * Integer.valueOf throw NumberFormatException, which propagates out of selectMixAd.
     */
    private static int getRate(String key, AdGroup adGroup) {
        String wyFeedRate = adGroup.getAttr(key);
        if (!TextUtils.isEmpty(wyFeedRate)) {
            return Integer.valueOf(wyFeedRate);
        }
        return 0;
    }
}
