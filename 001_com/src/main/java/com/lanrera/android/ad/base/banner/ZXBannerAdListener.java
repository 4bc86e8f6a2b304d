/*
 * Banner callbacks added to the base listener: delivery of the created banner views together with
 * their request, and a confirmed dislike close.
 */
package com.lanrera.android.ad.base.banner;

import android.support.annotation.Keep;
import android.view.View;

import com.lanrera.android.ad.base.AdListener;
import com.lanrera.android.ad.base.AdRequest;

import java.util.List;

@Keep
public interface ZXBannerAdListener extends AdListener {
    void onAdViewCreated(List<View> views,AdRequest adRequest);
    void onDislikeConfirmClick();
}
