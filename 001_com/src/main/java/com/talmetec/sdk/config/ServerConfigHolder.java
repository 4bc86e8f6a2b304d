package com.talmetec.sdk.config;

/**
 * Settings the SDK server sends at start.
 */
public class ServerConfigHolder {
    public static final ServerConfigHolder DEFAULT = new NfiConfig(false, 0f, 0, 0);
}
