/*
 * Callbacks of a feed ad. The load result arrives as a raw List, so its element type is not
 * checked here. Click, dismissal, exposure and render success or failure each name the AdView
 * concerned.
 */
package com.talmetec.sdk.client.feedlist;

import com.talmetec.sdk.client.AdError;
import com.talmetec.sdk.client.AdListeneable;

import java.util.List;

public interface FeedListAdListener extends AdListeneable {
    /**
     * Ignores every callback, so it can stand in for a missing listener.
     */
    FeedListAdListener EMPTY = new FeedListAdListener() {
        public void onAdError(AdError error) {
        }

        public void onAdClicked(AdView view) {
        }

        public void onAdDismissed(AdView view) {
        }

        public void onADExposed(AdView view) {
        }

        public void onAdLoaded(List list) {
        }

        public void onAdRenderFail(AdView view) {
        }

        public void onAdRenderSuccess(AdView view) {
        }
    };

    void onAdError(AdError error);

    void onAdClicked(AdView view);

    void onAdDismissed(AdView view);

    void onADExposed(AdView view);

    void onAdLoaded(List list);

    void onAdRenderFail(AdView view);

    void onAdRenderSuccess(AdView view);
}
