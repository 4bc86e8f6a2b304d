/*
 * Timer choices that ReadingConfig keeps only in memory, starting at NONE.
 */
package com.lanrera.zxbook.reader.config;

public enum TimerMode {
    FIFTEEN,
    THIRTY,
    HOUR,
    NINETY,
    NONE,
    CHAPTER_END

}
