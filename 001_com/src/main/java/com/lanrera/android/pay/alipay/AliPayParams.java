/*
 * Serializable holder for the order string that AliPayHandler passes unchanged to the Alipay SDK.
 */
package com.lanrera.android.pay.alipay;

import com.lanrera.android.pay.PayParams;

public class AliPayParams implements PayParams {
    private String orderInfo;

    public AliPayParams(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public String getOrderInfo() {
        return orderInfo;
    }
}
