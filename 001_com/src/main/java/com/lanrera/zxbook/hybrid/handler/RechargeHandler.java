/*
 * Lets the web page start a recharge: the JSON request is parsed, its pay type is resolved from
 * the payment channel, and the purchase runs through PurchaseManager. The outcome is delivered on
 * the main thread, where a stats event is logged and the page gets true or false. Each
 * subscription goes into a shared CompositeDisposable, which onDestroy disposes so that pending
 * recharges are cancelled with the handler.
 */
package com.lanrera.zxbook.hybrid.handler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import com.lanrera.android.hybrid.handler.base.AbstractHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.HandlerMethodInfo;
import com.lanrera.android.hybrid.method.ParamName;
import com.lanrera.android.hybrid.method.ResponseParam;
import com.lanrera.android.util.JsonUtil;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.pay.PayType;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.purchase.RechargeParam;

import java.util.HashMap;
import java.util.Map;

public class RechargeHandler extends AbstractHandler {

    /**
     * Holds every recharge subscription started by recharge. Once disposed, RxJava disposes
     * anything added later at once, so recharge calls made after onDestroy never deliver.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @HandlerMethod
    public void recharge(@ParamName(value = "rechargeParam") String rechargeParamJson, @ResponseParam final HandlerMethodInfo.ResponseCallback responseCallback) {
        // A null result, for unparsable or missing JSON, takes the else branch and is answered
        // with false without starting any payment.
        final RechargeParam rechargeParam = JsonUtil.fromJson(rechargeParamJson, RechargeParam.class);
        if (rechargeParam != null) {
            // The pay type is set from the reported channel before the request is built, so
            // PurchaseManager and both stats events see the resolved value.
            rechargeParam.mPayType = PayType.fromChannel(rechargeParam.getPaymentType());
            // Results are observed on the main thread, so the stats call and the response callback
            // never run on whatever thread PurchaseManager uses.
            disposables.add(PurchaseManager.getInstance().recharge(rechargeParam)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((Consumer<? super Boolean>) aBoolean -> {
                        Map<String, String> map = new HashMap<>();
                        map.put("pay_type", String.valueOf(rechargeParam.getPayType()));
                        StatsUtils.onEvent("recharge_success", "recharge_webview_welfare_sign", map);
                        // The callback is optional; without it the recharge still runs and is
                        // still logged.
                        if (responseCallback != null) {
                            responseCallback.respond(true);
                        }
                    }, throwable -> {
                        Map<String, String> map = new HashMap<>();
                        // getMessage may be null; HashMap accepts null values, so the event is
                        // still sent.
                        map.put("error_message", throwable.getMessage());
                        map.put("pay_type", String.valueOf(rechargeParam.getPayType()));
                        StatsUtils.onEvent("recharge_error", "recharge_webview_welfare_sign", map);
                        if (responseCallback != null) {
                            responseCallback.respond(false);
                        }
                    })
            );
        } else {
            // Unparsable input is reported the same way as a failed recharge.
            if (responseCallback != null) {
                responseCallback.respond(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    @Override
    public String getHandlerKey() {
        return HANDLER_KEY;
    }

    static final String HANDLER_KEY = "com.lanrera.zxbook.hybrid.handler.RechargeHandler";
}
