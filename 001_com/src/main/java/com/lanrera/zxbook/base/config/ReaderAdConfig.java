/*
 * Reader ad setting keys with string defaults, each read through its own ConfigValue delegate.
 * Unlike Config, it offers only string and int reads.
 */
package com.lanrera.zxbook.base.config;

import com.lanrera.android.config.ConfigEntry;
import com.lanrera.android.config.ConfigValue;

public enum ReaderAdConfig implements ConfigEntry {

    /**
     * The 1000000 max-sequence defaults pair with small interval defaults, such as 5 for
     * READER_INTERVAL and 1 for the chapter intervals.
     */
    READER_MAX_COUNT("readerInterstitialMaxSeq", "1000000"),
    READER_INTERVAL("readerInterstitialInterval", "5"),

    READER_CHAPTER_MAX_COUNT("readerInterstitialChapterMaxSeq", "1000000"),
    READER_CHAPTER_INTERVAL("readerInterstitialChapterInterval", "1"),
    
    READER_FREE_CHAPTER_MAX_COUNT("readerFreeChapterMaxSeq", "1000000"),
    READER_FREE_CHAPTER_INTERVAL("readerFreeChapterInterval", "1"),


    /**
     * TITLE, FREE_AD_TIP and GAIN_READ_TIME_BTN_TEXT hold display text and are read with getValue.
     */
    TITLE("title", "看视频，免费领书币"),
    INTERVAL("interval", "5"),
    FREE_AD_TIP("freeAdTip", "看视频免30分钟广告"),
    READER_BOTTOM_INTERVAL("readerBottomInterval", "30"),
    GAIN_READ_TIME_BTN_TEXT("gainReadTimeBtnText", "看视频领免费时长");


    private ConfigValue delegate;

    /**
     * Built once per constant during enum initialisation.
     */
    ReaderAdConfig(String key, String defaultValue) {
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

    public String getValue() {
        return delegate.getString();
    }

    public int getIntValue() {
        return delegate.getInt();
    }
}
