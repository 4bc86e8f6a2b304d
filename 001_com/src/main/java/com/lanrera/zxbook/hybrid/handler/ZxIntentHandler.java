/*
 * Adds two intent actions for the web page. One launches another installed app by package name and
 * reports whether the launch started. The other schedules the host activity to finish after a
 * delay on the main thread.
 */
package com.lanrera.zxbook.hybrid.handler;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lanrera.android.hybrid.handler.IntentHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.ParamName;
import com.lanrera.android.log.Logger2;

public class ZxIntentHandler extends IntentHandler {

    /**
     * Bound to the main looper, so the delayed finish always runs on the UI thread, whichever
     * thread the bridge calls from.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @HandlerMethod
    public boolean startActivityByPackageName(@ParamName(value = "packageName") String packageName) {
        Logger2.debug("ZxIntentHandler", "startActivityByPackageName() called with: packageName = [" + packageName + "]");
        // The launch intent is null when the package is not installed or has no launcher entry,
        // and the page then gets false.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        } else {

            try {
                // NEW_TASK makes the other app start in its own task instead of on top of this
                // activity's stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                return true;
            } catch (Exception e) {
                // Any failure to start the activity is logged and reported as false, not thrown
                // back to the bridge.
                Logger2.error("ZxIntentHandler", "startActivityByPackageName: packageName = " + packageName, e);
                return false;
            }
        }
    }

    @HandlerMethod
    public boolean finishCurrent(@ParamName(value = "delay") int delay) {
        Logger2.debug("ZxIntentHandler", "closeCurrent() called delay = [" + delay + "]");
        try {
            // The delay is in milliseconds; a delay of zero or less still posts the finish, to run
            // as soon as the main thread is free.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            }, delay);
            // true means only that the finish was scheduled; the activity has not closed yet when
            // the page receives it.
            return true;
        } catch (Exception e) {
            Logger2.error("ZxIntentHandler", "closeCurrent exception : ", e);
            return false;
        }
    }

}
