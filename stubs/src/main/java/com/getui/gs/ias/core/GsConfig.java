// Stand-in for Getui's GS analytics configuration.
package com.getui.gs.ias.core;

public class GsConfig {
    public static void setInstallChannel(String channel) {
    }
}
