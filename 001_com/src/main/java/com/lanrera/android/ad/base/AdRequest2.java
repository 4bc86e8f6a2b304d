/*
 * Contract for one ad request at one place: it exposes the place, server rule, context and source,
 * takes slot ids through setKeys and a listener, loads, reports ready, shown, clicked and expired
 * state, and is released.
 */
package com.lanrera.android.ad.base;

import android.content.Context;

import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.android.ad.base.config.PositionCode;

import java.util.List;

public interface AdRequest2 {

    PositionCode getPositionCode();

    AdRuleConfig getRuleConfig();

    Context getContext();

    String getSourceName();

    String getTag();

    void setKeys(List<String> slotId);

    void load();

    boolean isLandscape();

    boolean isShown();

    boolean isClicked();

    boolean isReady();

    boolean isExpired();

    void setListener(AdListener listener);

    AdListener getListener();

    String getSource();

    void release();
}
