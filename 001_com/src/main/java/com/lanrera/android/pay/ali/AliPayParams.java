/*
 * Holds the order string that AliPayHandler passes unchanged to the Alipay SDK. It is set once, in
 * the constructor.
 */
package com.lanrera.android.pay.ali;

import android.support.annotation.Keep;

import com.lanrera.android.pay.PayParams;

/**
 * 功能说明： 阿里支付的参数<br>
 */
public class AliPayParams implements PayParams {
    private String orderInfo;

    @Keep
    public AliPayParams(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    @Keep
    public String getOrderInfo() {
        return orderInfo;
    }
}
