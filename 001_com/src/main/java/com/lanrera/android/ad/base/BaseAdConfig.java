/*
 * Holds the state of one ad request that is shared between the request code and a platform loader.
 * This covers slot ids, sizing, theme, listener, rule and position config, request and retry
 * counters, and the stats event. Nearly all accessors are final and read or write plain fields.
 * getType is not implemented here, so each concrete subclass supplies the ad type. The request
 * counter also selects which slot id is used.
 */
package com.lanrera.android.ad.base;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.lanrera.android.ad.base.config.AdGroup;
import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.stats.EventBean;

import java.util.ArrayList;
import java.util.List;

@Keep
public abstract class BaseAdConfig implements IAdConfig {

    /**
     * Starts empty rather than null, so getAdSlotId returns an empty string until ids are set;
     * setSlotIds stores the given list itself.
     */
    private List<String> mSlotIds = new ArrayList<>();
    private Activity mActivity;
    private boolean mHorizontal;
    private int mAdViewWidth;
    private int mAdViewHeight;
    private AdGroup mAdGroup;
    /**
     * Both counters start at 0 and are set from outside; the request counter drives slot id
     * rotation.
     */
    private int mAdRequestTimes = 0;
    private int mAdRetryTimes = 0;
    private AdRuleConfig mAdRuleConfig;
    private EventBean mEventBean;
    private ZxAdViewType mZxAdViewType;
    private String mNativeAdSlotId;
    private AdListener mListener;
    private boolean mIsNightTheme;
    private PositionCode mPositionCode;


    /**
     * Created on first access and again after null was set, so this never returns null.
     */
    @Override
    @NonNull
    public final EventBean getEventBean() {
        if (mEventBean == null) {
            mEventBean = new EventBean();
        }
        return mEventBean;
    }

    @Override
    public void setEventBean(EventBean eventBean) {
        mEventBean = eventBean;
    }

    @Override
    public final AdGroup getAdGroup() {
        return mAdGroup;
    }

    @Override
    public final void setAdGroup(AdGroup adGroup) {
        mAdGroup = adGroup;
    }

    @Override
    public final void setAdRequestTimes(int times) {
        mAdRequestTimes = times;
    }

    @Override
    public final int getAdRequestTimes() {
        return mAdRequestTimes;
    }

    @Override
    public final void setAdRetryTimes(int times) {
        mAdRetryTimes = times;
    }

    @Override
    public final int getAdRetryTimes() {
        return mAdRetryTimes;
    }

    @Override
    public final void setTheme(boolean isNightTheme) {
        mIsNightTheme = isNightTheme;
    }

    @Override
    public final boolean isNightTheme() {
        return mIsNightTheme;
    }

    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public final void setSlotIds(List<String> slotIds) {
        this.mSlotIds = slotIds;
    }

    /**
     * Rotates through the ids by position modulo their count, so with three ids, position 4 picks
     * index 1. An empty list gives an empty string.
     */
    public final String getAdSlotId(int position) {
        if (!mSlotIds.isEmpty()) {
            int index = position % mSlotIds.size();
            return mSlotIds.get(index);
        }
        return "";
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    @Override
    public final AdRuleConfig getAdRuleConfig() {
        return mAdRuleConfig;
    }

    @Override
    public final PositionCode getPositionCode() {
        return mPositionCode;
    }

    @Override
    public final AdListener getListener() {
        return mListener;
    }

    @Override
    public final void setHorizontal(boolean mHorizontal) {
        this.mHorizontal = mHorizontal;
    }

    @Override
    public final void setPositionCode(PositionCode position) {
        mPositionCode = position;
    }

    @Override
    public final void setAdRuleConfig(AdRuleConfig adRuleConfig) {
        mAdRuleConfig = adRuleConfig;
    }

    @Override
    public final void setListener(AdListener listener) {
        mListener = listener;
    }

    @Override
    public final boolean isHorizontal() {
        return mHorizontal;
    }

    /**
     * Uses the request counter as the position, so raising the counter moves to the next id.
     */
    @Override
    public final String getAdSlotId() {
        return getAdSlotId(mAdRequestTimes);
    }

    /**
     * Any retry count above 0 marks the request as a retry.
     */
    @Override
    public boolean isRetry() {
        return mAdRetryTimes > 0;
    }

    /**
     * Returns the Activity, which is null until setActivity is called.
     */
    @Override
    public Context getContext() {
        return mActivity;
    }

    @Override
    public final ZxAdViewType getAdViewType() {
        return mZxAdViewType;
    }

    @Override
    public void setNativeAdSlotId(String zxAdSlot) {
        mNativeAdSlotId = zxAdSlot;
    }

    @Override
    public String getNativeAdSlotId() {
        return mNativeAdSlotId;
    }

    @Override
    public final void setAdViewType(ZxAdViewType zxAdViewType) {
        this.mZxAdViewType = zxAdViewType;
    }

    @Override
    public int getAdViewWidth() {
        return mAdViewWidth;
    }

    @Override
    public void setAdViewWidth(int adViewWidth) {
        this.mAdViewWidth = adViewWidth;
    }

    @Override
    public void setAdViewHeight(int adViewHeight) {
        this.mAdViewHeight = adViewHeight;
    }

    @Override
    public int getAdViewHeight() {
        return mAdViewHeight;
    }
}
