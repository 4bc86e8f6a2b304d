/*
 * Kinds of own-server ads, plus UNKNOWN.
 */
package com.talmetec.api2.common;

public enum AdType2 {
    SPLASH, INFORMATION_FLOW, REWARD_VIDEO, UNKNOWN
}
