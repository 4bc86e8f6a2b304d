/*
 * Contract for a keyed configuration entry: its key, default and current string value, plus typed
 * readers for int, long, boolean and JSON-mapped objects.
 */
package com.lanrera.android.config;

import android.support.annotation.Keep;

import java.lang.reflect.Type;

@Keep
public interface IConfig extends ConfigEntry {

    String getKey();

    String getDefaultValue();

    String getValue();

    int getIntValue();

    int getIntValue(int defInt);

    long getLongValue();

    long getLongValue(long defLong);

    boolean getBooleanValue();

    <T> T getObjectValue(Class<T> clazz);

    <T> T getObjectValue(Type type);
}
