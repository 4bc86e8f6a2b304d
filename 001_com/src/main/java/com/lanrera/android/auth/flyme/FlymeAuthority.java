package com.lanrera.android.auth.flyme;

import android.app.Activity;

import com.lanrera.android.auth.Authority;
import com.lanrera.android.auth.AuthException;
import com.lanrera.android.log.Logger2;

import sdk.meizu.auth.MzAuthenticator;

/**
 * 魅族登录验证
 */
public class FlymeAuthority implements Authority {
    /**
     * A single shared instance, so the credentials set below apply to every later authorize call.
     */
    private static final FlymeAuthority INSTANCE = new FlymeAuthority();

    /**
     * appId and appSecret must be set before authorize; a new MzAuthenticator is built on each
     * call, so it picks up the current values.
     */
    private String appId;
    private String appSecret;

    public static FlymeAuthority getInstance() {
        return INSTANCE;
    }

    private FlymeAuthority() {
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    @Override
    public String authorize(Activity activity) throws AuthException {
        Logger2.debug("FlymeAuthority", "authorize() called with: activity = [" + activity + "]");
        try {
            MzAuthenticator authenticator = new MzAuthenticator(
                    appId,
                    appSecret
            );
            CodeCallbackFuture future = new CodeCallbackFuture();
            authenticator.requestCodeAuth(
                    activity,
                    "uc_basic_info",//授权的范围，即授权用户信息的哪一项
                    new FlymeCodeCallback(future));
            // The result is whatever code CodeCallbackFuture receives through FlymeCodeCallback.
            return future.get();
        } catch (Exception e) {
            // Any failure, including an error delivered through the future, reaches the caller as
            // an AuthException.
            throw new AuthException(e);
        }
    }

    @Override
    public String getAuthType() {
        return "FlymeAuthority";
    }
}
