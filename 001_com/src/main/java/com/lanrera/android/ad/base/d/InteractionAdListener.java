/*
 * Adds to AdListener a callback that delivers the created interstitial views together with their
 * AdCallback.
 */
package com.lanrera.android.ad.base.d;

import android.view.View;

import com.lanrera.android.ad.base.AdCallback;
import com.lanrera.android.ad.base.AdListener;

import java.util.List;

public interface InteractionAdListener extends AdListener {
    void onAdViewCreated(List<View> viewList, AdCallback callback);

}
