// Stand-in for the Pangle (CSJ) ad SDK (com.bytedance.sdk.openadsdk): serves a plain coloured ad with a title through the real callbacks.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** A large-picture feed ad whose picture is the coloured title view. */
public class TTFeedAd implements TTNativeAd {
    private final String title;
    private final View view;

    TTFeedAd(Context context, String title) {
        this.title = title;
        this.view = TTAdSdk.adView(context, title);
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return "示例广告";
    }

    public String getButtonText() {
        return "查看详情";
    }

    public int getImageMode() {
        return TTAdConstant.IMAGE_MODE_LARGE_IMG;
    }

    public List<TTImage> getImageList() {
        return new ArrayList<>();
    }

    public View getAdView() {
        return view;
    }

    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_BROWSER;
    }

    public void setActivityForDownloadApp(Activity activity) {
    }

    /**
     * creativeViews is ignored and every tap reports onAdClicked, never onAdCreativeClick, whereas
     * the Pangle SDK reports taps on creative views through onAdCreativeClick.
     */
    public void registerViewForInteraction(final ViewGroup container, List<View> clickViews, List<View> creativeViews, final AdInteractionListener listener) {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(v, TTFeedAd.this);
            }
        };
        container.setOnClickListener(click);
        if (clickViews != null) for (View v : clickViews) v.setOnClickListener(click);
        TTNativeExpressAd.whenShown(container, new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(TTFeedAd.this);
            }
        });
    }
}
