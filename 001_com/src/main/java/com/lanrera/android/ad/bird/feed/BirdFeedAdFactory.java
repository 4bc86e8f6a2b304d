/*
 * Turns each feed ad slot into a BirdFeedAdRequest, whose constructor starts loading the ad right
 * away.
 */
package com.lanrera.android.ad.bird.feed;

import com.lanrera.android.ad.base.AdCallback;
import com.lanrera.android.ad.base.config.AdGroup;
import com.lanrera.android.ad.base.feed.FeedAdFactory;
import com.lanrera.android.ad.base.feed.FeedAdSlot;

public class BirdFeedAdFactory implements FeedAdFactory {

    @Override
    public AdCallback createAd(FeedAdSlot adSlot, AdGroup group) {
        return new BirdFeedAdRequest(adSlot);
    }
}
