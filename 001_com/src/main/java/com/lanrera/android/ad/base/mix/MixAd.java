/*
 * Request holder for the mix source. It carries one feed slot and one interaction ad, and
 * MixAdHelper.selectMixAd swaps this object for whichever of the two its random draw picks.
 */
package com.lanrera.android.ad.base.mix;

import com.lanrera.android.ad.base.AdRequestBase;
import com.lanrera.android.ad.base.feed.FeedAdSlot;
import com.lanrera.android.ad.base.d.InteractionAd;

public class MixAd extends AdRequestBase {

    private FeedAdSlot feedAd;

    private InteractionAd interactionAd;

    public FeedAdSlot getFeedAd() {
        return feedAd;
    }

    public void setFeedAd(FeedAdSlot feedAd) {
        this.feedAd = feedAd;
    }

    public InteractionAd getInteractionAd() {
        return interactionAd;
    }

    public void setInteractionAd(InteractionAd interactionAd) {
        this.interactionAd = interactionAd;
    }

    /**
     * The returned name is the exact string selectMixAd tests for before casting to MixAd.
     */
    @Override
    public final String getSourceName() {
        return "mix";
    }
}
