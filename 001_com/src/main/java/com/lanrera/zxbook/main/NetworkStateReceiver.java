/*
 * Reacts to every broadcast it receives by asking NetworkTipsManager to re-check the network
 * state, without reading the intent.
 */
package com.lanrera.zxbook.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Connectivity changes refresh the "no network" tip. */
public class NetworkStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkTipsManager.getInstance().refreshNetworkState();
    }
}
