package com.lanrera.zxbook.utils.statusbar;

import android.app.Activity;

/** The status bar tone call under the name the book detail screen uses. */
public class StatusBarHelper {
    public static void setLightStatusBar(Activity activity, boolean light) {
        StatusBarUtils.setLightStatusBar(activity, light);
    }
}
