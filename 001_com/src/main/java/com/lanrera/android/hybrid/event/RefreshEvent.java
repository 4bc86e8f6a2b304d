/*
 * Lets native code ask a listening page to refresh and get the outcome back on a callback.
 * doRefresh sends the request, and the page later reports through onRefreshFinished.
 */
package com.lanrera.android.hybrid.event;

import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.ParamName;
import com.lanrera.android.hybrid.utils.MainThreadCallback;

public class RefreshEvent extends EventBase {

    private MainThreadCallback<Boolean> refreshCallback;

    public boolean doRefresh(MainThreadCallback<Boolean> callback) {
        // The callback is stored even when nothing is listening. A false return means no page got
        // the request.
        this.refreshCallback = callback;
        return onEvent(null);
    }

    @HandlerMethod
    public void onRefreshFinished(@ParamName(value = "success") boolean success) {
        // The stored callback is not cleared after delivery, so each later report is delivered to
        // it again.
        if (refreshCallback != null) {
            refreshCallback.deliver(success);
        }
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.event.RefreshEvent";
    }

}
