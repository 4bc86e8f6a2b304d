/*
 * Caches the battery percentage from battery-changed broadcasts; register once with the app
 * context, and getLevel returns the last value seen, or 0 before any.
 */
package com.lanrera.zxbook.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;

public class BatteryBroadcastReceiver extends BroadcastReceiver {

    private static final BatteryBroadcastReceiver instance = new BatteryBroadcastReceiver();
    private int level;

    public static BatteryBroadcastReceiver getInstance() {
        return instance;
    }

    private BatteryBroadcastReceiver() {
    }

    public void register() {
        // This broadcast is sticky, so registering delivers the current battery state right away.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        AppHelper.getContext().registerReceiver(this, intentFilter);
    }

    public void unregister() {
        // Must follow register, since unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        AppHelper.getContext().unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra("level", 0);
        int scale = intent.getIntExtra("scale", 0);
        // Scales the raw level to a percentage, e.g. level 45 of scale 50 gives 90.
        level = level * 100 / scale;
        Logger2.logDebug("battery = " + level);
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
