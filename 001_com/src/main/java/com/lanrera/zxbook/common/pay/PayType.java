/*
 * Enumerates payment methods, each tied to its channel string; fromChannel maps a channel string
 * back to a value.
 */
package com.lanrera.zxbook.common.pay;

/**
 * 支付方式
 */
public enum PayType {
    WX("wxpay"),
    ALI("alipay"),
    HW("huawei_pay"),
    VIVO("vivo_pay");

    String channel;

    PayType(String channel) {
        this.channel = channel;
    }

    /**
     * Any unrecognised string, for example "unionpay", falls back to WX; a null string throws
     * NullPointerException from the String switch.
     */
    public static PayType fromChannel(String channel) {
        switch (channel) {
            case "wxpay":
                return WX;
            case "alipay":
                return ALI;
            case "huawei_pay":
                return HW;
            case "vivo_pay":
                return VIVO;
            default:
                return WX;
        }
    }

    public String getChannel() {
        return channel;
    }
}
