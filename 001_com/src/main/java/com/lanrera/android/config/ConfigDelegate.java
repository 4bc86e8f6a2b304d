/*
 * Presents one configuration entry as a key plus default string, reads its current value through
 * the ConfigManager singleton and converts that string into int, long, boolean or a JSON-mapped
 * object. No value is cached, so each typed getter does a fresh lookup.
 */
package com.lanrera.android.config;

import android.support.annotation.Keep;

import com.lanrera.android.util.JsonUtil;
import com.lanrera.android.util.StringUtil;

import java.lang.reflect.Type;

@Keep
public class ConfigDelegate implements IConfig {
    private IConfig proxy;
    private String key;
    private String defaultValue;

    public ConfigDelegate(IConfig proxy, String key, String defaultValue) {
        this.proxy = proxy;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getDefaultValue() {
        return defaultValue;
    }

    @Override
    public String getValue() {
        // The lookup passes the wrapped proxy, not this delegate, so the manager resolves the
        // value for that proxy.
        return ConfigManager.getInstance().getConfigValue(proxy);
    }

    @Override
    public int getIntValue() {
        return getIntValue(0);
    }

    @Override
    public int getIntValue(int defInt) {
        return StringUtil.parseInt(getValue(), defInt);
    }

    @Override
    public long getLongValue() {
        return getLongValue(0);
    }

    @Override
    public long getLongValue(long defLong) {
        return StringUtil.parseLong(getValue(), defLong);
    }

    @Override
    public boolean getBooleanValue() {
        // Only a value equal to "true", ignoring case, gives true; null or any other text gives
        // false.
        return Boolean.TRUE.toString().equalsIgnoreCase(getValue());
    }

    @Override
    public <T> T getObjectValue(Class<T> clazz) {
        return JsonUtil.fromJson(getValue(), clazz);
    }

    @Override
    public <T> T getObjectValue(Type type) {
        return JsonUtil.fromJson(getValue(), type);
    }
}
