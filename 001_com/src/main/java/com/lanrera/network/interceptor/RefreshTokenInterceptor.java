package com.lanrera.network.interceptor;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import b.aa;
import b.ac;
import b.u;

import com.lanrera.android.log.Logger2;
import com.lanrera.network.NetworkConfig;
import com.lanrera.network.TokenExpiredException;

import java.io.IOException;

/**
 * Must be added before CommonHeaderInterceptor so the TokenExpiredException thrown there passes
 * through here.
 */
public class RefreshTokenInterceptor implements u {
    private NetworkConfig config;

    public RefreshTokenInterceptor(NetworkConfig config) {
        this.config = config;
    }

    @Override
    public ac a(@NonNull a_2 chain) throws IOException {
        aa request = chain.a();
        String requiresRefreshToken = request.a("do_not_refresh_token");
        //带do_not_refresh_token的请求，不尝试刷新token
        if (requiresRefreshToken != null) {
            aa.a_2 newRequestBuilder = request.e();
            newRequestBuilder.b("do_not_refresh_token");
            return chain.a(newRequestBuilder.c());
        }
        try {
            return chain.a(request);
        } catch (TokenExpiredException e) {
            String accessToken = request.a("access_token");
            if (accessToken == null) {
                accessToken = config.getAccessToken();
            }
            if (!TextUtils.isEmpty(accessToken)) {//有登录，尝试刷新
                boolean refreshSuccess = config.refreshToken();
                Logger2.debug("RefreshTokenInterceptor", "refreshToken: " + refreshSuccess);
                if (refreshSuccess) {
                    // Retries once with the original request, and a second failure propagates. A
                    // token given in the request's access_token header is reused unchanged.
                    return chain.a(request);
                } else {
                    throw e;
                }
            } else {//未登录，原样抛出异常
                throw e;
            }
        }
    }
}
