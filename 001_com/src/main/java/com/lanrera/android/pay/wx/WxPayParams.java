/*
 * Immutable holder for the eight values of one WeChat payment request. The constructor takes all
 * of them at once, and each getter returns its field unchanged, with no validation or null checks.
 */
package com.lanrera.android.pay.wx;

import com.lanrera.android.pay.PayParams;

/**
 * The fields of one WeChat PayReq, as the order server hands them out.
 */
public class WxPayParams implements PayParams {
    private String appId;
    private String partnerId;
    private String prepayId;
    private String nonceStr;
    private String timeStamp;
    /**
     * Holds the request's "package" value under a different name, since package is a Java keyword.
     */
    private String packageValue;
    private String sign;
    private String extData;

    public WxPayParams(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp, String packageValue, String sign, String extData) {
        this.appId = appId;
        this.partnerId = partnerId;
        this.prepayId = prepayId;
        this.nonceStr = nonceStr;
        this.timeStamp = timeStamp;
        this.packageValue = packageValue;
        // The sign is kept exactly as received; nothing here computes it or checks it against the
        // other fields.
        this.sign = sign;
        this.extData = extData;
    }

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getSign() {
        return sign;
    }

    public String getExtData() {
        return extData;
    }
}
