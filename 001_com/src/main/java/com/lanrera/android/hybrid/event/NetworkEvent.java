package com.lanrera.android.hybrid.event;

import android.support.annotation.Keep;

import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.utils.SdkNetworkManager;

public class NetworkEvent extends EventBase implements SdkNetworkManager.NetworkListener {

    @HandlerMethod
    public int getNetworkType() {
        return SdkNetworkManager.getInstance(activity).getNetworkType();
    }

    @HandlerMethod
    public String getNetworkName() {
        return SdkNetworkManager.getInstance(activity).getNetworkName();
    }

    @HandlerMethod
    public String getNetworkMode() {
        return SdkNetworkManager.getInstance(activity).getNetworkMode();
    }

    @HandlerMethod
    public String getShortNetworkMode() {
        return SdkNetworkManager.getInstance(activity).getShortNetworkMode();
    }

    @HandlerMethod
    public boolean isNetworkAvailable() {
        return SdkNetworkManager.getInstance(activity).isNetworkAvailable();
    }

    @HandlerMethod
    public boolean isMobileNetwork() {
        return SdkNetworkManager.getInstance(activity).isMobileNetwork();
    }

    @HandlerMethod
    public boolean isWlanNetwork() {
        return SdkNetworkManager.getInstance(activity).isWlanNetwork();
    }

    @Override
    protected void onListen() {
        SdkNetworkManager networkManager = SdkNetworkManager.getInstance(activity);
        onEvent(new NetworkBean(networkManager.getNetworkType(), networkManager.getNetworkName(), networkManager.getNetworkMode()));
        networkManager.addListener(this);
    }

    @Override
    protected void onRemoveListen() {
        SdkNetworkManager.getInstance(activity).removeListener(this);
    }

    @Override
    public void onChange(int type, String name, String mode) {
        onEvent(new NetworkBean(type, name, mode));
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
