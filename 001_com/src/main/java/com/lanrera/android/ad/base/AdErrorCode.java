/*
 * Lists the error codes used by the ad layer. Each constant pairs a negative numeric code with a
 * short English message, and both are public fields that callers read directly. The codes do not
 * follow declaration order: AD_CODE_ID_IS_EMPTY is -4008 but sits between -4002 and -4003.
 */
package com.lanrera.android.ad.base;

public enum AdErrorCode {

    AD_RULE_CONFIG_IS_NULL(-4000, "adRuleConfig == null"),//广告规则为null
    AD_GROUP_IS_NULL(-4001, "adGroup == null"),//adGroup为null
    AD_CODE_IS_NULL(-4002, "adCode == null"),//adCode为null
    AD_CODE_ID_IS_EMPTY(-4008, "adCodeId is empty"),//adCodeId为空
    AD_FREE(-4003, "adFree"),
    ERROR_NO_NETWORK(-4009, "network not access"),//网络未连接
    AD_LOADER_IS_NULL(-4004, "adLoader == null"),//无法获取到对应的adLoader
    NO_AD(-4005, "no ad"),//无广告
    TIMEOUT(-4006, "timeout"),
    UNKNOWN_ERROR(-4007, "unknown error"),
    AD_NO_SUPPORT(-4408, "ad not support"),//广告不支持
    ERROR_VIVO(-4400, "vivo ad error");

    public int code;

    public String message;

    AdErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
