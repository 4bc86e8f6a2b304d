/*
 * Wraps a ConfigEntry and converts its stored string into int, long, boolean or a JSON-mapped
 * object. Each getter reads the current string through ConfigManager, so values change after an
 * update without re-creating this object.
 */
package com.lanrera.android.config;

import com.lanrera.android.util.JsonUtil;
import com.lanrera.android.util.StringUtil;

import java.lang.reflect.Type;

public class ConfigValue implements ConfigEntry{
    private ConfigEntry source;
    private String key;
    private String defaultValue;

    public ConfigValue(ConfigEntry configEntry, String key, String defaultValue) {
        this.source = configEntry;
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

    public String getString() {
        // Reads through the wrapped source entry, so the lookup uses the source's class, key and
        // default, not the key and default held here.
        return ConfigManager.getInstance().getConfigValue(source);
    }

    public int getInt() {
        return getInt(0);
    }

    public int getInt(int def){
        String str = getString();
        // The given default is used when StringUtil cannot parse the string; the no-argument form
        // passes 0.
        return StringUtil.parseInt(str, def);
    }

    public long getLong() {
        return getLong(0);
    }

    public long getLong(long def){
        String str = getString();
        return StringUtil.parseLong(str, def);
    }

    public boolean getBoolean(){
        // Only a case-insensitive "true" gives true; null, empty or any other text gives false.
        return Boolean.TRUE.toString().equalsIgnoreCase(getString());
    }

    public <T> T getObject(Class<T> clazz) {
        String str = getString();
        return JsonUtil.fromJson(str, clazz);
    }

    public <T> T getObject(Type type) {
        String str = getString();
        return JsonUtil.fromJsonType(str, type);
    }

}
