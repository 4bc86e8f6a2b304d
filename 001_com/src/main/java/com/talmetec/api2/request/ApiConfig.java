package com.talmetec.api2.request;

/**
 * Api配置类
 */
public class ApiConfig {

    static final ApiConfig INSTANCE = new ApiConfig();
    private int version = 1;
    private String url = "http://api.adserver.example:8100/api/ads";

    public static ApiConfig getInstance() {
        return INSTANCE;
    }

    public String getUrl() {
        // The backend replacement's setting (zx.server), read on each request, stands in for the host.
        return System.getProperty("zx.server") == null ? url : System.getProperty("zx.server") + "api/ads";
    }
}
