// Stand-in for ShareSDK's Platform: no share client is installed on this device.
package cn.sharesdk.framework;

public abstract class Platform {
    public abstract String getName();

    public boolean isClientValid() {
        return false;
    }
}
