/*
 * Creates the ad callback for a feed slot from a configured ad group.
 */
package com.lanrera.android.ad.base.feed;

import com.lanrera.android.ad.base.AdCallback;
import com.lanrera.android.ad.base.config.AdGroup;

public interface FeedAdFactory {
    AdCallback createAd(FeedAdSlot slot, AdGroup group);
}
