/*
 * Creates a new FeedAdLoader for each feed request, and the loader starts loading in its
 * constructor.
 */
package com.lanrera.android.feed;

import com.lanrera.android.ad.base.AdCallback;
import com.lanrera.android.ad.base.config.AdGroup;
import com.lanrera.android.ad.base.feed.FeedAdFactory;
import com.lanrera.android.ad.base.feed.FeedAdSlot;

public class FeedLoaderFactory implements FeedAdFactory {
    @Override
    public AdCallback createAd(FeedAdSlot adRequest, AdGroup adConfig) {
        return new FeedAdLoader(adRequest);
    }
}
