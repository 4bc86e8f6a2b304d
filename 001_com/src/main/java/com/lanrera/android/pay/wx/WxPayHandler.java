/*
 * Singleton that bridges the WeChat SDK to the blocking PayHandler contract. pay blocks its caller
 * in a BlockingResult while WxPayActivity sends the request. The outcome arrives either through
 * onResp, after handleIntent hands the SDK an intent, or through cancel from the activity's
 * lifecycle.
 */
package com.lanrera.android.pay.wx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.pay.BlockingResult;
import com.lanrera.android.pay.ContextTask;
import com.lanrera.android.pay.PayException;
import com.lanrera.android.pay.PayHandler;

public class WxPayHandler implements IWXAPIEventHandler, PayHandler<WxPayParams> {

    private static final WxPayHandler INSTANCE = new WxPayHandler();
    /**
     * 阻塞处理
     */
    private BlockingResult<PayException, Boolean> result = new BlockingResult<>();
    private String appId;

    public static WxPayHandler getInstance() {
        return INSTANCE;
    }

    private WxPayHandler() {

    }

    /**
     * Must be set before sendPayRequest or handleIntent, since both create the API with it.
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public boolean pay(final Activity activity, final WxPayParams payParams) throws PayException {
        // The caller's thread waits here until onResp or cancel reports, so it must not be the
        // main thread, which runs WxPayActivity's callbacks. Any failure is rewrapped: a cancel
        // surfaces as a PayException whose cause is PayException("cancel"). Because that cause's
        // toString is its message, the outer message is also "cancel".
        try {
            return result.handle(new ContextTask(activity) {
                @Override
                protected void execute(Context context) {
                    WxPayActivity.start(context, payParams);
                }
            });
        } catch (Exception e) {
            throw new PayException(e);
        }
    }

    void sendPayRequest(Activity activity, WxPayParams payParams) {
        PayReq req = new PayReq();
        req.appId = payParams.getAppId();
        req.partnerId = payParams.getPartnerId();
        req.prepayId = payParams.getPrepayId();
        req.nonceStr = payParams.getNonceStr();
        req.timeStamp = payParams.getTimeStamp();
        req.packageValue = payParams.getPackageValue();
        req.sign = payParams.getSign();
        req.extData = payParams.getExtData();

        // The SDK instance is created and registered with the stored appId on every request rather
        // than kept.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
        api.registerApp(appId);
        api.sendReq(req);//调起微信支付
    }

    void cancel() {
        result.setErrorIfUnset(new PayException("cancel"));
    }

    void handleIntent(Activity activity, Intent intent) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);

        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Logger2.debug("WxPayHandler", "onResp: baseResp = " + baseResp);
        // setResult and setError overwrite any earlier outcome, while user cancel uses
        // setErrorIfUnset, so an earlier outcome wins in that case. Other codes report errStr, or
        // the errCode as text when errStr is empty; for example, errCode 3 with no errStr gives
        // the message "3".
        if (baseResp != null && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            result.setResult(true);
        } else if (baseResp != null && baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            result.setErrorIfUnset(new PayException("cancel"));
        } else {
            String message = "";
            if (baseResp != null) {
                message = TextUtils.isEmpty(baseResp.errStr) ? String.valueOf(baseResp.errCode) : baseResp.errStr;
            }
            result.setError(new PayException(message));
        }
    }

    @Override
    public String getType() {
        return "WxPayHandler";
    }
}
