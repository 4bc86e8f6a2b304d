/*
 * Link kinds returned by NetworkMonitor.getNetworkType; UNKNOWN means the system service was
 * unavailable.
 */
package com.lanrera.network;

public enum NetworkType {
    UNKNOWN, NONE, MOBILE, WIFI,
    OTHERS;
}
