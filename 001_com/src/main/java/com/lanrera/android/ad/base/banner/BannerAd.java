/*
 * Banner ad request that counts calls to load or release against a maximum and exposes the result
 * through the inherited state queries. Both load and release first save isReady into hasMore and
 * isExpired into finished, then increment count. isClicked and isShown return those saved values.
 * The container and position are simply held for the caller.
 */
package com.lanrera.android.ad.base.banner;

import android.view.ViewGroup;

import com.lanrera.android.ad.base.AdRequestBase;

public class BannerAd extends AdRequestBase {

    private int count;
    private int maxCount;//最多加载个数
    private boolean hasMore;
    private boolean finished;

    private int position;

    private ViewGroup container;

    public BannerAd() {
        this.count = 0;
        // With the default of -1, isReady is false from the start, because count never goes below
        // zero.
        this.maxCount = -1;
    }

    @Override
    public boolean isReady() {
        return count < maxCount;
    }

    @Override
    public boolean isExpired() {
        return count == maxCount && !finished;
    }

    @Override
    public boolean isClicked() {
        return hasMore;
    }

    @Override
    public boolean isShown() {
        return finished;
    }

    @Override
    public void load() {
        hasMore = isReady();
        finished = isExpired();
        count++;
    }

    @Override
    public void release() {
        hasMore = isReady();
        finished = isExpired();
        count++;
    }

    @Override
    public final String getSourceName() {
        return "banner";
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }
}
