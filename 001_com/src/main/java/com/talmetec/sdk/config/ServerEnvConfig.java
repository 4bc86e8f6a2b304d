package com.talmetec.sdk.config;

import com.talmetec.api2.request.ApiConfig;

/**
 * The SDK's server addresses, all on the host of the own ad server (ApiConfig).
 */
public class ServerEnvConfig {
    /** The server root: the ad URL without its path. */
    private String base() {
        String url = ApiConfig.getInstance().getUrl();
        int path = url.indexOf('/', url.indexOf("//") + 2);
        return path < 0 ? url : url.substring(0, path);
    }

    public int getServerEnv() {
        return 0;
    }

    public String getLogServer() {
        return base() + "/api/sdk/report";
    }

    public String getQueryServer() {
        return base() + "/api/sdk";
    }

    public String getCrashReportUrl() {
        return getQueryServer() + "/crash";
    }

    public String getInstallDataUrl() {
        return getQueryServer() + "/install";
    }

    public String getNfiDataUrl() {
        return getQueryServer() + "/nfi";
    }

    @Override
    public String toString() {
        return "ServerEnvConfig{" + base() + "}";
    }
}
