// Stand-in for the welnonia ad core's SdkConfig: the config server is the app's server
// (setting zx.server), path welnonia/config.
package com.welnonia.cc;

public class SdkConfig {
    public static String appId;
    public static String version;
    public static AliyunLogConfig logConfig;
    static boolean apiMode;

    public static void setApiMode(boolean apiMode) {
        SdkConfig.apiMode = apiMode;
    }

    public static String getConfigUrl() {
        return System.getProperty("zx.server", "http://sdk.welnonia.example/") + "welnonia/config?appId=" + appId;
    }
}
