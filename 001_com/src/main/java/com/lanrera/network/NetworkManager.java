/*
 * Tracks device connectivity through a process-wide singleton. init registers a receiver for the
 * system connectivity-change broadcast, and each broadcast is passed on to every registered
 * listener. getNetworkType asks ConnectivityManager afresh on each call, and the boolean helpers
 * are derived from it. All of these need init first, since they use mContext.
 */
package com.lanrera.network;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Keep;

import java.util.HashSet;
import java.util.Set;

@Keep
public class NetworkManager {

    private Context mContext;
    private static final NetworkManager mInstance = new NetworkManager();
    private NetworkChangeReceiver mNetworkChangeReceiver = new NetworkChangeReceiver();
    /**
     * A HashSet, so adding the same listener twice keeps one entry. Listeners stay referenced
     * until they are removed.
     */
    private Set<NetworkChangeListener> mNetworkChangeListeners = new HashSet<>();

    private NetworkManager() {
    }

    public static NetworkManager getInstance() {
        return mInstance;
    }

    public void init(Application context) {
        mContext = context;
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mNetworkChangeReceiver, intentFilter);
    }

    public void addNetworkChangeListener(NetworkChangeListener listener) {
        mNetworkChangeListeners.add(listener);
    }

    public void removeNetworkChangeListener(NetworkChangeListener listener) {
        mNetworkChangeListeners.remove(listener);
    }

    public boolean isWifiConnected() {
        return getNetworkType() == NetworkType.WIFI;
    }

    public boolean isMobileConnected() {
        return getNetworkType() == NetworkType.MOBILE;
    }

    public boolean isNetWorkConnected() {
        // True for MOBILE, WIFI and OTHERS; it queries the system twice.
        return getNetworkType() != NetworkType.UNKNOWN && getNetworkType() != NetworkType.NONE;
    }

    public NetworkType getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // UNKNOWN means the connectivity service itself is unavailable, as opposed to NONE.
        if (cm == null) {
            return NetworkType.UNKNOWN;
        }
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // NONE covers a missing active network as well as one that is present but unavailable or
        // not connected.
        if (networkInfo == null || !networkInfo.isAvailable() || !networkInfo.isConnected()) {
            return NetworkType.NONE;
        }
        // All five mobile subtypes map to MOBILE, e.g. TYPE_MOBILE_HIPRI gives MOBILE. Any type
        // not listed here gives OTHERS.
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                return NetworkType.MOBILE;
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.WIFI;
            default:
                return NetworkType.OTHERS;
        }
    }

    @Keep
    public interface NetworkChangeListener {

        void onNetworkChange();
    }

    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Listeners get no arguments and must call getNetworkType themselves. The live set is
            // iterated, so listeners must not add or remove listeners during the callback.
            for (NetworkChangeListener listener : mNetworkChangeListeners) {
                listener.onNetworkChange();
            }
        }
    }
}
