/*
 * Lets the web page ask SigninManager to refresh the sign-in status. The call is logged and
 * forwarded, and no value is returned.
 */
package com.lanrera.zxbook.hybrid.handler;

import com.lanrera.android.hybrid.handler.base.AbstractHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.user.signin.SigninManager;

public class SigninRefreshHandler extends AbstractHandler {

    @HandlerMethod
    public void refresh() {
        Logger2.logDebug("reset signin status");
        refreshSigninStatus();
    }

    private void refreshSigninStatus() {
        SigninManager.getInstance().refresh();
    }

    @Override
    public String getHandlerKey() {
        // A literal key in another package path, so lookups must use this exact text.
        return "com.lanrera.zxbook.common.hybrid.handler.SigninRefreshHandler";
    }
}
