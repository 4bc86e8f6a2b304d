/*
 * Holds the common state of an ad request that AdLoader reads and writes: activity, position and
 * rule config, tag, orientation, theme, source, listener, and the list of slot ids a loader
 * rotates through. The lifecycle queries all answer false, and load and release do nothing. Unless
 * a subclass overrides them, the listener wrapper never retries and reports request type 0.
 */
package com.lanrera.android.ad.base;

import android.app.Activity;
import android.content.Context;

import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.android.ad.base.config.PositionCode;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告请求基类
 */
public abstract class AdRequestBase implements AdRequest2 {
    /**
     * Protected so subclasses can reach it; AdLoader replaces it with its wrapper on a first load.
     */
    protected AdListener listener;
    private Activity activity;
    private PositionCode positionCode;
    private AdRuleConfig adRuleConfig;
    private String tag;
    private boolean landscape;
    private boolean nightTheme;
    private String source;
    /**
     * Replaced wholesale by setKeys, which stores the given list itself.
     */
    private List<String> keys = new ArrayList<>();//广告ID列表

    public void setNightTheme(boolean nightTheme) {
        this.nightTheme = nightTheme;
    }

    public boolean isNightTheme() {
        return nightTheme;
    }

    public Activity getActivity() {
        return activity;
    }

    public List<String> getKeys() {
        return this.keys;
    }

    @Override
    public void setKeys(List<String> keys) {
        this.keys = keys;
    }

    /**
     * Wraps the index modulo the key count, so with two keys index 3 gives the key at 1. With no
     * keys it returns an empty string.
     */
    public String getKeyAt(int index) {
        if (!keys.isEmpty()) {
            index = index % keys.size();
            return keys.get(index);
        }
        return "";
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isShown() {
        return false;
    }


    @Override
    public boolean isClicked() {
        return false;
    }

    @Override
    public boolean isExpired() {
        return false;
    }

    @Override
    public boolean isReady() {
        return false;
    }


    @Override
    public void load() {

    }

    @Override
    public void release() {

    }

    @Override
    public AdRuleConfig getRuleConfig() {
        return adRuleConfig;
    }

    @Override
    public PositionCode getPositionCode() {
        return positionCode;
    }

    @Override
    public AdListener getListener() {
        return listener;
    }

    @Override
    public String getTag() {
        return tag;
    }


    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }


    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setPositionCode(PositionCode positionCode) {
        this.positionCode = positionCode;
    }

    public void setAdRuleConfig(AdRuleConfig adRuleConfig) {
        this.adRuleConfig = adRuleConfig;
    }


    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLandscape() {
        return this.landscape;
    }

    public String getFirstKey() {
        return getKeyAt(0);
    }


    @Override
    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public Context getContext() {
        // The activity doubles as the context, which AdLoader uses for its network check, so it is
        // null until setActivity is called.
        return this.activity;
    }

}
