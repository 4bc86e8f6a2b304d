/*
 * Wraps the rest of the chain and, when an inner interceptor throws TokenExpiredException, asks
 * the config to refresh the token and replays the request once. A request marked with
 * do_not_refresh_token skips all of this, and a request with no token at all rethrows at once.
 * Requests that brought their own token in an access_token header keep it unless it equals the
 * config's token at the time of failure.
 */
package com.lanrera.network.interceptor;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import com.lanrera.android.log.Logger2;
import com.lanrera.network.NetworkConfig;
import com.lanrera.network.TokenExpiredException;

import java.io.IOException;

public class RefreshTokenInterceptor implements Interceptor {
    private NetworkConfig config;

    public RefreshTokenInterceptor(NetworkConfig config) {
        this.config = config;
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        String doNotRefreshToken = request.header("do_not_refresh_token");
        //带do_not_refresh_token的请求，不尝试刷新token
        if (doNotRefreshToken != null) {
            Request.Builder newRequestBuilder = request.newBuilder();
            newRequestBuilder.removeHeader("do_not_refresh_token");
            return chain.proceed(newRequestBuilder.build());
        }
        try {
            return chain.proceed(request);
        } catch (TokenExpiredException e) {
            // Mirrors CommonHeaderInterceptor: a caller's access_token header wins over the config
            // token.
            String accessToken = request.header("access_token");
            if (accessToken == null) {
                accessToken = config.getAccessToken();
            }
            if (!TextUtils.isEmpty(accessToken)) {//有登录，尝试刷新
                // Compared before refreshToken runs, since the config token changes once the
                // refresh succeeds.
                boolean storedToken = accessToken.equals(config.getAccessToken());
                // Runs synchronously on the request thread, so the request waits for the refresh
                // to finish.
                boolean refreshSuccess = config.refreshToken();
                Logger2.debug("RefreshTokenInterceptor", "refreshToken: " + refreshSuccess);
                if (refreshSuccess) {
                    // Retries once with the original request, and a second failure propagates. The
                    // stored token given in the access_token header is replaced with the new one.
                    Request retryRequest = request;
                    // Without a caller header nothing needs changing: CommonHeaderInterceptor
                    // reads the new config token on the retry. A caller token that differs from
                    // the stored one is retried as it was.
                    if (storedToken && request.header("access_token") != null) {
                        retryRequest = request.newBuilder()
                                .header("access_token", config.getAccessToken()).build();
                    }
                    return chain.proceed(retryRequest);
                } else {
                    throw e;
                }
            } else {//未登录，原样抛出异常
                throw e;
            }
        }
    }
}
