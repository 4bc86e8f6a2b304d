/*
 * Offers a static init hook that receives the Application; its body is empty.
 */
package com.lanrera.zxbook.common.pay;

import android.app.Application;

/**
 * 支付模块初始化
 */
public class PayInitializer {

    public static void init(Application application) {
    }
}
