/*
 * Runs WeChat login and returns the authorization code. authorize hands pendingResult a task that
 * opens WxAuthActivity and returns what handle yields. The activity sends the SendAuth request,
 * and the outcome comes back through onResponse, or through cancel when the user returns without
 * one. Any exception from handle is rethrown wrapped in an AuthException.
 */
package com.lanrera.android.auth.wx;

import android.app.Activity;
import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lanrera.android.auth.Authority;
import com.lanrera.android.auth.AuthException;
import com.lanrera.android.auth.AuthFailureException;
import com.lanrera.android.auth.BlockHandler;
import com.lanrera.android.auth.ContextTask;
import com.lanrera.android.log.Logger2;

/**
 * 微信登录验证
 */
public class WxAuthority implements Authority {
    /**
     * A singleton with one pendingResult shared by all authorize calls.
     */
    private static final WxAuthority INSTANCE = new WxAuthority();
    /**
     * Created once in the constructor and reused by every authorize call; onResponse and cancel
     * write the outcome into it.
     */
    private BlockHandler<AuthException, String> pendingResult;
    /**
     * Must be set before authorize, because sendAuthRequest and WxAuthBaseActivity both build
     * their IWXAPI from it.
     */
    private String appId;

    public static WxAuthority getInstance() {
        return INSTANCE;
    }

    private WxAuthority() {
        pendingResult = new BlockHandler<>();
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return this.appId;
    }

    @Override
    public String authorize(Activity activity) throws AuthException {
        Logger2.debug("WxAuthority", "authorize() called with: activity = [" + activity + "]");
        try {
            return pendingResult.handle(new ContextTask(activity) {
                @Override
                public void onExecute(Context context) {
                    WxAuthActivity.start(context);
                }
            });
        } catch (Exception e) {
            throw new AuthException(e);
        }
    }

    void sendAuthRequest(Activity activity) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "none";
        // registerApp runs with the current appId on every request, before sendReq.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(activity, appId);
        iwxapi.registerApp(appId);
        iwxapi.sendReq(req);
    }

    void cancel() {
        pendingResult.setErrorIfEmpty(new AuthFailureException("cancel"));
    }

    public void onRequest(BaseReq baseReq) {

    }

    public void onResponse(BaseResp baseResp) {
        Logger2.debug("WxAuthority", "onResp() called with: resp = [" + baseResp + "]");
        // Only a SendAuth response carries a code; any other response type fails the wait with its
        // toString. ERR_OK sets the code as the result, and a user cancel records the same cancel
        // failure as cancel() through setErrorIfEmpty. Any other errCode fails with that number as
        // the message, so an errCode of 5 gives an AuthException with message "5".
        if (baseResp instanceof SendAuth.Resp) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                String code = resp.code;
                pendingResult.setResult(code);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                pendingResult.setErrorIfEmpty(new AuthFailureException("cancel"));
            } else {
                pendingResult.setError(new AuthException(String.valueOf(resp.errCode)));
            }
        } else {
            pendingResult.setError(new AuthException("resp = " + baseResp));
        }
    }

    @Override
    public String getAuthType() {
        return "WxAuthority";
    }
}
