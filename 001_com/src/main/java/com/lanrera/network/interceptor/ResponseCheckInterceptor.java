package com.lanrera.network.interceptor;

import com.lanrera.network.NetworkConfig;

/** ApiServiceFactory's last step: reports each call's result through config.logEvent. */
public class ResponseCheckInterceptor extends LoggingInterceptor {
    public ResponseCheckInterceptor(NetworkConfig config) {
        super(config);
    }
}
