/*
 * Tells whether an intent carries the launcher category; a null intent gives false.
 */
package com.lanrera.zxbook.utils;

import android.content.Intent;

/**
 * Intent相关
 */
public class IntentUtil {
    /**
     * 是否由Launcher启动App
     */
    public static boolean isLauncherIntent(Intent intent) {
        return intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER);
    }

}
