/*
 * Failure reasons, each carrying a numeric code and a short message. Codes are not unique:
 * ERROR_NO_NETWORK and ZX_AD_ERROR both use -4009, so a code cannot be mapped back to a single
 * constant. Compare by constant instead.
 */
package com.lanrera.android.ad.base;

import android.support.annotation.Keep;

@Keep
public enum ZxAdError {
    AD_RULE_CONFIG_IS_NULL(-4000, "adRuleConfig == null"),
    AD_GROUP_IS_NULL(-4001, "adGroup == null"),
    AD_CODE_IS_NULL(-4002, "adCode == null"),
    AD_CODE_ID_IS_EMPTY(-4008, "adCodeId is empty"),
    AD_SLOT_IS_EMPTY(-4010, "adSlot is empty"),
    AD_FREE(-4003, "adFree"),
    ERROR_NO_NETWORK(-4009, "network not access"),
    AD_LOADER_IS_NULL(-4004, "adLoader == null"),
    NO_AD(-4005, "no ad"),
    TIMEOUT(-4006, "timeout"),
    UNKNOWN_ERROR(-4007, "unknown error"),
    ZX_AD_ERROR(-4009, "zx ad error"),
    AD_NO_SUPPORT(-4408,"ad not support"),
    ERROR_VIVO(-4400,"vivo ad error"),
    ZX_AD_ERROR_IMAGE(-4401,"zx ad image error");

    public int code;
    public String msg;

    ZxAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
