/*
 * Gives the base ad layer its feed ad factory. Each createAd call builds a new FeedAdLoader for
 * the slot, which starts its request at once, and the ad group is ignored.
 */
package com.lanrera.android.ad.feed;

import com.lanrera.android.ad.base.config.AdGroup;
import com.lanrera.android.ad.base.AdCallback;
import com.lanrera.android.ad.base.feed.FeedAdSlot;

public class FeedAdFactory implements com.lanrera.android.ad.base.feed.FeedAdFactory {

    @Override
    public AdCallback createAd(FeedAdSlot slot, AdGroup adGroup) {
        return new FeedAdLoader(slot);
    }
}
