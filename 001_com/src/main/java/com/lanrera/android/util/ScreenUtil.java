/*
 * Reads screen size from the WindowManager's default display and converts dp to pixels with the
 * resources' metrics.
 */
package com.lanrera.android.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

public class ScreenUtil {

    /**
     * Reads the default display through getMetrics, which can leave out system decoration.
     * getRealMetrics gives the full size.
     */
    public static int getScreenHeight(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Uses the same metrics source as getScreenHeight, so system decoration can be left out of the
     * width too.
     */
    public static int getScreenWidth(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static int dpToPx(Context context, float dp) {
        // applyDimension returns a float that the cast truncates: 10 dp at density 2.75 is 27.5
        // and becomes 27, whereas DeviceUtils.dpToPx rounds it to 28.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Needs API 17; fills a fresh DisplayMetrics with the full display size including system
     * decoration, unlike getScreenHeight and getScreenWidth.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static DisplayMetrics getRealMetrics(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getRealMetrics(displayMetrics);
        return displayMetrics;
    }

}
