package com.lanrera.zxbook.base.config;

import com.lanrera.android.config.ConfigEntry;
import com.lanrera.android.config.ConfigValue;

/** Reader ad settings served with the ad config ("ad_config" preferences). */
public enum RemoteConfig implements ConfigEntry {
    // Percent of interstitial ads that may be scrolled past
    INTERSTITIAL_AD_SCROLL_ENABLE_RATE("interstitialAdScrollEnableRate", "0");

    private ConfigValue delegate;

    RemoteConfig(String key, String defaultValue) {
        this.delegate = new ConfigValue(this, key, defaultValue);
    }

    @Override
    public String getKey() {
        return delegate.getKey();
    }

    @Override
    public String getDefaultValue() {
        return delegate.getDefaultValue();
    }

    public int getIntValue() {
        return delegate.getInt();
    }
}
