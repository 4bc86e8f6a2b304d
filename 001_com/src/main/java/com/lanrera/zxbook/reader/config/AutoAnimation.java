/*
 * Lists the two page-movement styles that auto reading can use.
 */
package com.lanrera.zxbook.reader.config;

/**
 * 自动阅读翻页动画
 *
 */
public enum AutoAnimation {
    COVER,
    MOVE

}
