/*
 * Routes third-party and phone login requests to registered authority providers and refreshes
 * server tokens. The singleton's constructor registers the WX, MZ and PHONE providers, recording
 * for each AuthType the key its provider reports. authorize looks that key up and hands it, with
 * the top activity, to the shared AuthorityManager. refreshAuthToken posts to the auth service
 * with the client id stored by setClientId, so that setter must run first for a non-null client id
 * to be sent.
 */
package com.lanrera.zxbook.common.auth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.WorkerThread;

import com.lanrera.android.auth.Authority;
import com.lanrera.android.auth.AuthException;
import com.lanrera.android.auth.AuthorityManager;
import com.lanrera.android.auth.flyme.FlymeAuthority;
import com.lanrera.android.auth.wx.WxAuthority;
import com.lanrera.android.log.Logger2;
import com.lanrera.network.ApiClient;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.user.account.phone.PhoneAuthority;
import com.lanrera.zxbook.utils.ActivityTracker;

import java.util.HashMap;
import java.util.Map;

public class AuthManager {
    private static final AuthManager instance = new AuthManager();
    private String clientId;
    /**
     * 每种登录方式对应的授权类型
     */
    private Map<AuthType, String> authCodes = new HashMap<>();


    public static AuthManager getInstance() {
        return instance;
    }

    private AuthManager() {
        registerProvider(AuthType.WX, WxAuthority.getInstance());
        registerProvider(AuthType.MZ, FlymeAuthority.getInstance());
        registerProvider(AuthType.PHONE, PhoneAuthority.getInstance());
    }

    /**
     * A second call for the same AuthType overwrites the stored key and also registers the new
     * provider with AuthorityManager.
     */
    public void registerProvider(AuthType authType, Authority authority) {
        authCodes.put(authType, authority.getAuthType());
        AuthorityManager.getInstance().registerAuthority(authority);
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * 第三方授权登录
     */
    @WorkerThread
    public String authorize(AuthType authType) throws AuthException {
        Logger2.debug("AuthHelper", "authorize: authType = " + authType);
        final Activity currentActivity = ActivityTracker.getInstance().getTopActivity();
        // Authorization needs a foreground Activity; with none tracked, the call fails with
        // AuthException before any provider is contacted.
        if (currentActivity == null) {
            throw new AuthException("currentActivity == null");
        }
        // HW and GUEST have no registered provider, so for them authCode is null.
        String authCode = authCodes.get(authType);
        return AuthorityManager.getInstance().authorize(currentActivity, authCode);
    }

    /**
     * 刷新当前用户登录后的token信息
     */
    public AuthEntity refreshAuthToken(String refreshToken) {
        // Sends grant type refresh_token with the stored clientId, which is null if setClientId
        // was never called; the Config host value goes in the base_url header.
        return ApiClient.getInstance().getService(AuthService.class).refreshToken(Config.FUSER_HOST.getValue(), "refresh_token", clientId, refreshToken).getValue();
    }

    public boolean isWeChatInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // 根据包名检测微信是否安装
            packageManager.getApplicationInfo("com.tencent.mm", 0);
            // Reaching this line means the package manager found the WeChat package; a missing
            // package throws NameNotFoundException and yields false instead.
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
