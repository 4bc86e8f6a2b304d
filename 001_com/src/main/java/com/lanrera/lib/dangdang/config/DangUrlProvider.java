/*
 * Single-method interface that hands callers the current DangUrl configuration.
 */
package com.lanrera.lib.dangdang.config;

/**
 * 当当url配置
 */
public interface DangUrlProvider {

    DangUrl getDangUrl();
}
