/*
 * Passes purchase results from PurchaseManager straight to the hybrid layer as the bare integer
 * result. The listener is added when the object is constructed and removed in onDestroy, before
 * the base class tears down.
 */
package com.lanrera.zxbook.hybrid.event;

import com.lanrera.android.hybrid.event.EventBase;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.purchase.PurchaseResultListener;

public class RechargeEvent extends EventBase implements PurchaseResultListener {

    public RechargeEvent(){
        PurchaseManager.getInstance().addResultListener(this);
    }
    @Override
    public void onDestroy() {
        PurchaseManager.getInstance().removeResultListener(this);
        super.onDestroy();
    }

    @Override
    public void onResult(int result) {
        onEvent(result);
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.event.RechargeEvent";
    }
}
