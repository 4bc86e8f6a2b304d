/*
 * Feed ad events added to the base AdListener: the ad views once they are built, with their load
 * callback, and taps on the ad-free entrance.
 */
package com.lanrera.android.ad.base.feed;

import android.view.View;

import com.lanrera.android.ad.base.AdCallback;
import com.lanrera.android.ad.base.AdListener;

import java.util.List;

public interface FeedAdListener extends AdListener {
    /**
     * 广告View创建完成
     *
     * @param views        创建的广告view
     * @param loadCallback 广告加载回调
     */
    void onAdViewCreated(List<View> views, AdCallback loadCallback);

    /**
     * 点击广告免费按钮
     */
    void onAdFreeClicked();
}
