/*
 * Returns device identity and build details. Build fields are read directly. Identifiers such as
 * the IMEI, serial, subscriber ID and phone number come from DeviceUtils, with the activity passed
 * as context where it is needed. This class caches nothing, so each call reads the values again.
 */
package com.lanrera.android.hybrid.handler;

import android.os.Build;

import com.lanrera.android.hybrid.handler.base.AbstractHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.identity.DeviceUtils;

public class DeviceInfoUrlHandler extends AbstractHandler {

    @HandlerMethod
    public String getIMEI() {
        return DeviceUtils.getImei(activity);
    }

    @HandlerMethod
    public String getSN() {
        return DeviceUtils.getSerial();
    }

    @HandlerMethod
    public String getModel() {
        return DeviceUtils.getDeviceModel();
    }

    @HandlerMethod
    public int getAndroidSdkLevel() {
        // This is the numeric API level. getAndroidVersion returns the release string instead.
        return Build.VERSION.SDK_INT;
    }

    @HandlerMethod
    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取 flyme 版本
     */
    @HandlerMethod
    public String getFlymeVersion() {
        // Build.DISPLAY is the build's display ID string, returned as is without parsing.
        return Build.DISPLAY;
    }

    @HandlerMethod
    public String getDefaultIMSI() {
        return DeviceUtils.getSubscriberId(activity);
    }

    @HandlerMethod
    public String getDefaultPhoneNumber() {
        return DeviceUtils.getPhoneNumber(activity);
    }

    @HandlerMethod
    public String getZxUdid() {
        // Uses DeviceUtils.getImeiSafe rather than getImei, the call behind getIMEI.
        return DeviceUtils.getImeiSafe(activity);
    }

    @Override
    public final String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.DeviceInfoUrlHandler";
    }
}
