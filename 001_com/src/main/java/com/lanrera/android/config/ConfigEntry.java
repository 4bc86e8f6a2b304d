/*
 * Describes one config item: the preference key to look up and the string returned when it has no
 * stored value.
 */
package com.lanrera.android.config;

public interface ConfigEntry {
    String getKey();

    String getDefaultValue();
}
