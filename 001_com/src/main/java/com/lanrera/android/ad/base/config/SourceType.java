package com.lanrera.android.ad.base.config;

/** Where a group's ads come from: an ad network's SDK, or the app's own (self) splash images. */
public enum SourceType {
    SDK, SELF
}
