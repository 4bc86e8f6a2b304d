/*
 * Feed-ad callbacks beyond the common listener set: the created ad views together with their
 * request, and a click on the ad-free control.
 */
package com.lanrera.android.ad.base.feed;

import android.support.annotation.Keep;
import android.view.View;

import com.lanrera.android.ad.base.AdListener;
import com.lanrera.android.ad.base.AdRequest;

import java.util.List;

@Keep
public interface ZXFeedAdListener extends AdListener {

    void onAdViewCreated(List<View> viewList, AdRequest adRequest);

    void onAdFreeClicked();
}
