package com.lanrera.network.interceptor;

import com.lanrera.network.NetworkConfig;

/** ApiServiceFactory's token refresh step: on UnauthorizedException refreshes through config, retries once. */
public class ConfigInterceptor extends RefreshTokenInterceptor {
    public ConfigInterceptor(NetworkConfig config) {
        super(config);
    }
}
