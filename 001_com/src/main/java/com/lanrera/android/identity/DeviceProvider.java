/*
 * Contract for reading device identifiers and the model; DeviceUtils picks one implementation and
 * delegates to it.
 */
package com.lanrera.android.identity;

import android.content.Context;

interface DeviceProvider {

    String getImei(Context context);

    String getSerial();

    String getModel();

    String getMacAddress(Context context);

    String getAndroidId(Context context);

    String getGuestDeviceId(Context context);

}
