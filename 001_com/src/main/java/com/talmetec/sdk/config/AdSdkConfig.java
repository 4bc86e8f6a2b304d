/*
 * Holds defaults for third-party ad SDKs: a switch for third-party default config and the default
 * splash app id, slot id and ad source. Every value comes from a field initializer, and the class
 * has no setters, so callers can only read them. AdConfig2 creates one instance and includes this
 * class's toString in its own dump.
 */
package com.talmetec.sdk.config;

/**
 * Third Adsdk Config
 */
public class AdSdkConfig {

    private boolean support3rdSdkDefaultConfig = true; // 是否支持第三方SDK默认配置, 默认支持

    private String splashDefaultAppId = "YOUR_SPLASH_APP_ID";
    private String splashDefaultSlotId = "YOUR_SPLASH_SLOT_ID";
    private int splashDefaultAdSource = 100;

    private String extraName = "";

    private String splashActivityName = "";
    private String mainActivityName = "";

    public AdSdkConfig() {
    }

    public boolean isSupport3rdSdkDefaultConfig() {
        return support3rdSdkDefaultConfig;
    }

    public String getSplashDefaultAppId() {
        return splashDefaultAppId;
    }

    public String getSplashDefaultSlotId() {
        return splashDefaultSlotId;
    }

    public int getSplashDefaultAdSource() {
        return splashDefaultAdSource;
    }

    public String getExtraName() {
        return extraName;
    }

    @Override
    public String toString() {
        // Prints mainActivityName and splashActivityName even though they have no getters, and
        // leaves extraName out of the string.
        return "Ad3rdSdkConfig{\n" +
                "support3rdSdkDefaultConfig=" + support3rdSdkDefaultConfig +
                "\n, splashDefualtAppId='" + splashDefaultAppId + '\'' +
                "\n, splashDefaultSloatId='" + splashDefaultSlotId + '\'' +
                "\n, splashDefaultAdSource=" + splashDefaultAdSource +
                "\n, mainActivityName=" + mainActivityName +
                "\n, splashActivityName=" + splashActivityName +
                "\n}";
    }
}
