/*
 * Defines the chapter-end reward video settings as enum constants. Each constant owns a
 * ConfigValue built from its key and a string default. Every getter forwards to that delegate,
 * which does the reading and the type conversion.
 */
package com.lanrera.zxbook.reader.ad;

import android.support.annotation.Keep;

import com.lanrera.android.config.ConfigEntry;
import com.lanrera.android.config.ConfigValue;

import java.lang.reflect.Type;

/**
 * 章节末页激励视频奖励配置项
 */
@Keep
public enum ChapterEndRewardVideoConfig implements ConfigEntry {
    /**
     * Defaults are stored as strings: "0" for the numeric entries and "false" for VALID. The typed
     * getters below convert them back.
     */
    EXPIRE_DAYS("expireDays", String.valueOf(0)),//过期天数
    CREDITS("credits", String.valueOf(0)),
    RATE("rate", String.valueOf(0)),
    VALID("valid", Boolean.FALSE.toString()),//是否有效
    ;

    private ConfigValue mConfigDelegate;

    /**
     * The delegate is built once per constant, when the enum class loads. It receives the constant
     * itself, its key and its default.
     */
    ChapterEndRewardVideoConfig(String key, String defValue) {
        mConfigDelegate = new ConfigValue(this, key, defValue);
    }

    @Override
    public String getKey() {
        return mConfigDelegate.getKey();
    }

    @Override
    public String getDefaultValue() {
        return mConfigDelegate.getDefaultValue();
    }

    public String getValue() {
        return mConfigDelegate.getString();
    }

    public int getIntValue() {
        return mConfigDelegate.getInt();
    }

    /**
     * These overloads pass the caller's fallback to the delegate instead of relying only on the
     * declared default.
     */
    public int getIntValue(int def) {
        return mConfigDelegate.getInt(def);
    }

    public long getLongValue() {
        return mConfigDelegate.getLong();
    }

    public long getLongValue(long def) {
        return mConfigDelegate.getLong(def);
    }

    public boolean getBooleanValue() {
        return mConfigDelegate.getBoolean();
    }

    public <T> T getObjectValue(Class<T> tClass) {
        return mConfigDelegate.getObject(tClass);
    }

    public <T> T getObjectValue(Type type) {
        return mConfigDelegate.getObject(type);
    }
}
