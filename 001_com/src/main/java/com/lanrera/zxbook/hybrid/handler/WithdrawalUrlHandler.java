/*
 * Forwards a cash amount reported by the web page to BindStateHub, which notifies its own
 * listeners.
 */
package com.lanrera.zxbook.hybrid.handler;

import com.lanrera.android.hybrid.handler.base.AbstractHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.ParamName;
import com.lanrera.zxbook.user.account.d.BindStateHub;

public class WithdrawalUrlHandler extends AbstractHandler {

    @HandlerMethod
    public void onCashChanged(@ParamName(value = "cash") int cash) {
        // The int comes straight from the page's "cash" parameter with no range check.
        BindStateHub.getInstance().notifyChanged(cash);
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.hybrid.handler.WithdrawalUrlHandler";
    }
}
