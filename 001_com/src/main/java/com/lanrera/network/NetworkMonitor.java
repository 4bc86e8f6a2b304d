/*
 * Process-wide tracker of connectivity that reports the current link kind and fans out change
 * broadcasts to registered listeners. init must be called with the Application before
 * getNetworkType or isConnected, since both read the stored context, and before any broadcast can
 * reach listeners. Listeners are told only that something changed and are expected to call
 * getNetworkType themselves. CommonHeaderInterceptor reads the type on every request for its "net"
 * header.
 */
package com.lanrera.network;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class NetworkMonitor {
    private static final NetworkMonitor INSTANCE = new NetworkMonitor();
    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    private Context context;
    /**
     * One receiver instance for the monitor's lifetime; registration happens in init.
     */
    private ConnectivityReceiver receiver = new ConnectivityReceiver();
    /**
     * A set, so adding the same listener twice keeps one entry and it is notified once per
     * broadcast; notification order is not defined.
     */
    private Set<NetworkListener> listeners = new HashSet<>();

    private NetworkMonitor() {

    }

    /**
     * Registers on the application context so the receiver is not tied to any activity's lifetime.
     */
    public void init(Application application) {
        this.context = application;
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, filter);
    }

    public void addListener(NetworkListener listener) {
        listeners.add(listener);
    }

    public void removeListener(NetworkListener listener) {
        listeners.remove(listener);
    }

    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast reaches every listener in turn; a listener that throws stops the
            // loop for the ones after it.
            for (Iterator<NetworkListener> iterator = listeners.iterator(); iterator.hasNext();) {
                NetworkListener listener = iterator.next();
                listener.onNetworkChanged();
            }
        }
    }

    /**
     * Queries the system twice; true only for MOBILE, WIFI or OTHERS.
     */
    public boolean isConnected() {
        return getNetworkType() != NetworkType.UNKNOWN &&
                getNetworkType() != NetworkType.NONE;
    }

    public NetworkType getNetworkType() {
        NetworkType type;
        ConnectivityManager connMgr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // No active network at all counts as NONE, as does an active one that is not both
            // available and connected.
            if (networkInfo == null) {
                type = NetworkType.NONE;
            } else if (networkInfo.isAvailable() && networkInfo.isConnected()) {
                // Example: an active, connected TYPE_MOBILE_HIPRI network gives MOBILE; an
                // ethernet link falls to OTHERS.
                switch (networkInfo.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                        type = NetworkType.WIFI;
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                    case ConnectivityManager.TYPE_MOBILE_DUN:
                    case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    case ConnectivityManager.TYPE_MOBILE_MMS:
                    case ConnectivityManager.TYPE_MOBILE_SUPL:
                        type = NetworkType.MOBILE;
                        break;
                    default:
                        type = NetworkType.OTHERS;
                        break;
                }
            } else {
                type = NetworkType.NONE;
            }
        } else {
            // UNKNOWN is kept only for when the system returns no ConnectivityManager, so callers
            // can tell that case from a real absence of network.
            type = NetworkType.UNKNOWN;
        }
        return type;
    }

    public interface NetworkListener {
        void onNetworkChanged();
    }
}
