/*
 * Progress display choices, stored in preferences by constant name.
 */
package com.lanrera.zxbook.reader.config;

/**
 * 阅读进度
 */
public enum ReadingProgress {

    CHAPTER_PAGE,
    PERCENT


}
