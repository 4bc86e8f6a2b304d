package com.talmetec.sdk.client;

/**
 * Marker of every client listener type.
 */
public interface AdListeneable {
}
