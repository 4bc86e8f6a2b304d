/*
 * Extends the com.igexin PushService so that it also polls the com.heytap.mcssdk PushManager. On
 * each start on a device that manager supports, RegisterIdChecker is scheduled 1.5 s later. The
 * checker retries every 2 s until a register id exists, then requests notification permission.
 */
package com.lanrera.zxbook.common.push;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.heytap.mcssdk.PushManager;
import com.igexin.sdk.PushService;

public class GtPushService extends PushService {

    private static Handler handler = new Handler();
    private Runnable registerCheckTask = new RegisterIdChecker();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (PushManager.isSupportPush(this)) {
            // Removing the pending task first keeps repeated starts from stacking several checks
            // for this task.
            handler.removeCallbacks(registerCheckTask);
            handler.postDelayed(registerCheckTask, 1500);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // The handler is static and shared, so this clears every pending check, including
            // re-posted retries.
            handler.removeCallbacksAndMessages(null);
        }
    }

    protected static class RegisterIdChecker implements Runnable {

        @Override
        public void run() {
            if (TextUtils.isEmpty(PushManager.getInstance().getRegisterID())) {
                /*没获取到token先循环获取*/
                handler.postDelayed(this, 2000);
            } else {
                PushManager.getInstance().requestNotificationPermission();
            }
        }
    }

}
