package com.talmetec.sdk.config;

/**
 * Settings the SDK server sends at start.
 */
public class ServerConfigHolder {
    public static final ServerConfigHolder DEFAULT = NfiConfig.EMPTY;
}
