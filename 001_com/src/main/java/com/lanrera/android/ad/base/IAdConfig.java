/*
 * Contract for the per-request ad settings that loaders read: the ad group, rule and position
 * config, listener, slot ids and size, theme, view type, request and retry counters, and the stats
 * event. getType reports which ad format the request is for.
 */
package com.lanrera.android.ad.base;

import android.content.Context;
import android.support.annotation.Keep;

import com.lanrera.android.ad.base.config.AdGroup;
import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.android.ad.base.config.AdType;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.stats.EventBean;

import java.util.List;

@Keep
public interface IAdConfig {

    void setAdGroup(AdGroup adGroup);

    AdGroup getAdGroup();

    void setAdRequestTimes(int times);

    int getAdRequestTimes();

    void setAdRetryTimes(int times);

    int getAdRetryTimes();

    void setTheme(boolean isNightTheme);

    boolean isNightTheme();

    void setSlotIds(List<String> slotIds);

    void setAdRuleConfig(AdRuleConfig adRuleConfig);

    AdRuleConfig getAdRuleConfig();

    void setPositionCode(PositionCode positionCode);

    void setListener(AdListener listener);

    PositionCode getPositionCode();

    AdListener getListener();

    void setHorizontal(boolean isHorizontal);

    boolean isHorizontal();

    /**
     * Resolves one id from those given to setSlotIds; which id is picked is left to the
     * implementation.
     */
    String getAdSlotId();

    boolean isRetry();

    Context getContext();

    AdType getType();

    EventBean getEventBean();

    void setEventBean(EventBean eventBean);

    void setAdViewType(ZxAdViewType zxAdViewType);

    ZxAdViewType getAdViewType();

    void setNativeAdSlotId(String nativeAdSlotId);

    String getNativeAdSlotId();

    void setAdViewWidth(int width);

    int getAdViewWidth();

    void setAdViewHeight(int height);

    int getAdViewHeight();
}
