/*
 * The formats an ad can take, from feed and splash to mixed.
 */
package com.lanrera.android.ad.base.config;

public enum AdType {
    FEED, SPLASH, VIDEO, BANNER, INTERACTION, FULLSCREEN_VIDEO, FLOAT, MIX
}
