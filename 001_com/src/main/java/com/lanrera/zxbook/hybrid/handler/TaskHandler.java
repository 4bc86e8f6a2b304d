/*
 * Passes task updates from the web page to ExitManager: the score that can still be received
 * today, and a signal that the new-user gift status changed.
 */
package com.lanrera.zxbook.hybrid.handler;

import android.util.Log;

import com.lanrera.android.hybrid.handler.base.AbstractHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.ParamName;
import com.lanrera.zxbook.main.exit.ExitManager;

public class TaskHandler extends AbstractHandler {

    @HandlerMethod
    public void updateReceivedScore(@ParamName(value = "todayCanReceivedScore") String todayCanReceivedScore) {
        Log.d("TaskHandler", "updateReceivedScore: "+todayCanReceivedScore);
        // The score stays a string here; any parsing is left to ExitManager.
        ExitManager.getInstance().setScore(todayCanReceivedScore);
    }

    @HandlerMethod
    public void updateUserGiftReceiveStatus() {
        Log.d("TaskHandler", "updateUserGiftReceiveStatus: ");
        // The fixed true argument is the only input; the page passes no value for this call.
        ExitManager.getInstance().refreshAfterNewUser(true);
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.TaskHandler";
    }
}
