/*
 * Page-turn animations, persisted by constant name, so renaming a constant breaks saved choices.
 */
package com.lanrera.zxbook.reader.config;

/**
 * 阅读界面翻页动画。
 */
public enum PageAnimation {

    NONE,
    SLIDE,
    SHIFT,
    SIMULATION,
    UPDOWN

}
