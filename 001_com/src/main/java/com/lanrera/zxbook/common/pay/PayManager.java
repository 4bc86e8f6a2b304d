/*
 * Turns an order's payment payload into channel parameters and starts payment through the shared
 * pay library on the top activity. The singleton registers the WeChat and Alipay handlers in its
 * constructor, keeping each handler's reported type as the channel key for its PayType. pay picks
 * that key, then builds WxPayParams from a JSON payload or AliPayParams from the raw string.
 */
package com.lanrera.zxbook.common.pay;

import android.app.Activity;

import com.google.gson.Gson;
import com.lanrera.android.pay.PayException;
import com.lanrera.android.pay.PayHandler;
import com.lanrera.android.pay.PayParams;
import com.lanrera.android.pay.alipay.AliPayHandler;
import com.lanrera.android.pay.alipay.AliPayParams;
import com.lanrera.android.pay.wx.WxPayHandler;
import com.lanrera.android.pay.wx.WxPayParams;
import com.lanrera.zxbook.user.recharge.OrderBean;
import com.lanrera.zxbook.utils.ActivityTracker;

import java.util.HashMap;
import java.util.Map;

public class PayManager {
    private static final PayManager instance = new PayManager();

    /**
     * Keys come from each handler's getType, not from PayType.getChannel.
     */
    private Map<PayType, String> channelKeys = new HashMap<>();

    private Gson gson;

    public static PayManager getInstance() {
        return instance;
    }

    private PayManager() {
        gson = new Gson();
        registerChannel(PayType.WX, WxPayHandler.getInstance());
        registerChannel(PayType.ALI, new AliPayHandler());
    }

    public void registerChannel(PayType payType, PayHandler payHandler) {
        channelKeys.put(payType, payHandler.getType());
        com.lanrera.android.pay.PayManager.getInstance().register(payHandler);
    }

    public boolean pay(PayType payType, String payInfo) throws PayException {
        PayParams params;
        String channel = channelKeys.get(payType);
        // HW and VIVO have no branch here and raise PayException even though they are PayType
        // values.
        switch (payType) {
            case WX:
                // payInfo must be a JSON object for WXQueryBean; Gson returns null for null or
                // empty input, and reading wxQuery's fields then throws NullPointerException.
                OrderBean.WXQueryBean wxQuery = gson.fromJson(payInfo, OrderBean.WXQueryBean.class);
                params = new WxPayParams(wxQuery.appid, wxQuery.partnerid, wxQuery.prepayid, wxQuery.noncestr, wxQuery.timestamp, wxQuery.packageX, wxQuery.sign, "");
                break;
            case ALI:
                params = new AliPayParams(payInfo);
                break;
            default:
                throw new PayException("不支持该支付类型");
        }
        Activity currentActivity = ActivityTracker.getInstance().getTopActivity();
        return com.lanrera.android.pay.PayManager.getInstance().pay(currentActivity, channel, params);
    }
}
