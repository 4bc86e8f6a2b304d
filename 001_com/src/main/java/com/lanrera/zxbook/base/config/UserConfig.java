/*
 * Keeps user-level config entries as enum constants, each backed by its own ConfigDelegate built
 * from a key and a JSON default. Every IConfig method forwards to that delegate, so values are
 * read, parsed and defaulted there. The FIRST_INTO_WELFARE default is JSON whose keys match
 * FirstIntoWelfare, so getObjectValue(FirstIntoWelfare.class) can map it onto that class.
 */
package com.lanrera.zxbook.base.config;

import com.lanrera.android.config.ConfigDelegate;
import com.lanrera.android.config.IConfig;
import com.lanrera.network.ServiceBean;

import java.lang.reflect.Type;

public enum UserConfig implements IConfig {

    FIRST_INTO_WELFARE("firstIntoWelfare", "{\"limit\":0,\"tabName\":\"\"}");

    private ConfigDelegate delegate;

    /**
     * The field names match the keys of the FIRST_INTO_WELFARE default, so that JSON maps onto
     * this class.
     */
    @ServiceBean
    public static class FirstIntoWelfare {
        public int limit;
        public String tabName;
    }

    /**
     * The delegate gets this constant along with its key and default, so each constant keeps its
     * own delegate.
     */
    UserConfig(String key, String defaultValue) {
        delegate = new ConfigDelegate(this, key, defaultValue);
    }

    @Override
    public String getKey() {
        return delegate.getKey();
    }

    @Override
    public String getDefaultValue() {
        return delegate.getDefaultValue();
    }

    @Override
    public String getValue() {
        return delegate.getValue();
    }

    @Override
    public int getIntValue() {
        return delegate.getIntValue();
    }

    @Override
    public int getIntValue(int defaultValue) {
        return delegate.getIntValue(defaultValue);
    }

    @Override
    public long getLongValue() {
        return delegate.getLongValue();
    }

    @Override
    public long getLongValue(long defaultValue) {
        return delegate.getLongValue(defaultValue);
    }

    @Override
    public boolean getBooleanValue() {
        return delegate.getBooleanValue();
    }

    @Override
    public <T> T getObjectValue(Class<T> clazz) {
        return delegate.getObjectValue(clazz);
    }

    @Override
    public <T> T getObjectValue(Type type) {
        return delegate.getObjectValue(type);
    }
}
