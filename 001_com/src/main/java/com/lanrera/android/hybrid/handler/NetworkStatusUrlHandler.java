/*
 * Answers network-status queries by passing each one to NetworkUtil with the attached activity as
 * context. The handler adds no logic or state beyond that.
 */
package com.lanrera.android.hybrid.handler;

import com.lanrera.android.hybrid.handler.base.AbstractHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.util.NetworkUtil;

/**
 * 用于获取网络状态相关的信息
 */

public class NetworkStatusUrlHandler extends AbstractHandler {

    @HandlerMethod
    public String getType() {
        return NetworkUtil.getNetworkType(activity);
    }

    @HandlerMethod
    public boolean checkAvailable() {
        return NetworkUtil.isNetworkConnected(activity);
    }

    @HandlerMethod
    public boolean checkWlanEnable() {
        return NetworkUtil.isWifiConnected(activity);
    }

    @HandlerMethod
    public String getWifiState() {
        // The Wi-Fi state is sent as its toString text, so the format depends on the type that
        // getWifiState returns.
        return NetworkUtil.getWifiState(activity).toString();
    }

    /**
     * 获取无线网络的 Mac 地址
     */
    @HandlerMethod
    public String getMacAddress() {
        return NetworkUtil.getMacAddress(activity);
    }

    /**
     * 获取设备当前的 IP 地址
     */
    @HandlerMethod
    public String getIpAddress() {
        return NetworkUtil.getIpAddress(activity);
    }

    @Override
    public final String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.NetworkStatusUrlHandler";
    }
}
