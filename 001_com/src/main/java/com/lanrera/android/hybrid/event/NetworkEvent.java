/*
 * Reports network state to a page, both on request and as pushed events. Type and name come from
 * NetworkMonitor, and the mode string comes from NetworkUtil. Listening sends a NetworkBean with
 * the current values, then registers for change callbacks. Each onNetworkChanged builds a fresh
 * bean the same way.
 */
package com.lanrera.android.hybrid.event;

import android.support.annotation.Keep;

import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.util.NetworkUtil;
import com.lanrera.network.NetworkMonitor;
import com.lanrera.network.NetworkType;

public class NetworkEvent extends EventBase implements NetworkMonitor.NetworkListener {

    @HandlerMethod
    public int getNetworkType() {
        // Sends the enum's ordinal, so reordering the NetworkType constants changes the numbers
        // the page receives.
        return NetworkMonitor.getInstance().getNetworkType().ordinal();
    }

    @HandlerMethod
    public String getNetworkName() {
        return NetworkMonitor.getInstance().getNetworkType().name();
    }

    @HandlerMethod
    public String getNetworkMode() {
        // Both the full and the short mode ask NetworkUtil the same question, so they return
        // identical strings.
        return NetworkUtil.getNetworkType(activity);
    }

    @HandlerMethod
    public String getShortNetworkMode() {
        return NetworkUtil.getNetworkType(activity);
    }

    @HandlerMethod
    public boolean isNetworkAvailable() {
        // Reads the monitor's connected flag. The type-based checks below compare only the current
        // NetworkType.
        return NetworkMonitor.getInstance().isConnected();
    }

    @HandlerMethod
    public boolean isMobileNetwork() {
        return NetworkMonitor.getInstance().getNetworkType() == NetworkType.MOBILE;
    }

    @HandlerMethod
    public boolean isWlanNetwork() {
        return NetworkMonitor.getInstance().getNetworkType() == NetworkType.WIFI;
    }

    @Override
    protected void onListen() {
        // The current state is pushed before subscribing, so the page has a value even if the
        // network never changes.
        onEvent(new NetworkBean(getNetworkType(), getNetworkName(), getNetworkMode()));
        NetworkMonitor.getInstance().addListener(this);
    }

    @Override
    protected void onRemoveListen() {
        NetworkMonitor.getInstance().removeListener(this);
    }

    @Override
    public void onNetworkChanged() {
        // Every change rebuilds all three values, so the page always gets a complete bean, never a
        // partial one.
        onEvent(new NetworkBean(getNetworkType(), getNetworkName(), getNetworkMode()));
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.event.NetworkEvent";
    }

    @Keep
    static class NetworkBean {
        private int networkType;
        private String networkName;
        private String networkMode;

        public NetworkBean(int type, String name, String mode) {
            this.networkType = type;
            this.networkName = name;
            this.networkMode = mode;
        }

        public int getNetworkType() {
            return networkType;
        }

        public void setNetworkType(int networkType) {
            this.networkType = networkType;
        }

        public String getNetworkName() {
            return networkName;
        }

        public void setNetworkName(String networkName) {
            this.networkName = networkName;
        }

        public String getNetworkMode() {
            return networkMode;
        }

        public void setNetworkMode(String networkMode) {
            this.networkMode = networkMode;
        }
    }

}
