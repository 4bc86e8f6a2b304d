/*
 * Screen-on durations, persisted by name and mapped to milliseconds by ReadingConfig.
 */
package com.lanrera.zxbook.reader.config;

/**
 * 阅读界面自动关闭时长。
 */
public enum AutoCloseDuration {

    FIVE,
    TEN,
    FIFTEEN,
    THIRTY,
    HOUR,
    ALWAYS

}
