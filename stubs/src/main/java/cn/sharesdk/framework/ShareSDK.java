// Stand-in for ShareSDK's registry of platform app ids.
package cn.sharesdk.framework;

import java.util.HashMap;

public class ShareSDK {
    public static final HashMap<String, HashMap<String, Object>> devInfo = new HashMap<>();

    public static void setPlatformDevInfo(String platformName, HashMap<String, Object> info) {
        devInfo.put(platformName, info);
    }
}
