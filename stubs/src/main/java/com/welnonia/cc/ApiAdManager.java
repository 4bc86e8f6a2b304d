// Stand-in for the welnonia ad core's ApiAdManager: asks for no permission.
package com.welnonia.cc;

import android.content.Context;

public class ApiAdManager {
    public void requestPermission(Context context) {
    }
}
