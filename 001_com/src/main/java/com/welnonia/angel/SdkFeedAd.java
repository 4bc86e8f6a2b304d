package com.welnonia.angel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A feed ad of SdkAgent: its content, and the views that show it.
 */
public interface SdkFeedAd extends NativeAd {
    int getImageMode();

    String getDescription();

    List<AdImage> getImageList();

    View getAdView();

    void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                    AdInteractionListener listener);

    int getInteractionType();

    void setActivityForDownloadApp(Activity activity);
}
