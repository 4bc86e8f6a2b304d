// Stand-in for the DHCW SDK's ImmersiveHelper: makes the status bar transparent.
package com.dhcw.sdk.bg;

import android.app.Activity;
import android.graphics.Color;

public class ImmersiveHelper {
    public static void apply(Activity activity) {
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }
}
