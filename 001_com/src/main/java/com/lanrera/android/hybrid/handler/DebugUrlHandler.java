/*
 * Switches WebView debugging on or off through WebDebugHelper.setForceEnabled.
 */
package com.lanrera.android.hybrid.handler;

import com.lanrera.android.hybrid.WebDebugHelper;
import com.lanrera.android.hybrid.handler.base.AbstractHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.ParamName;

public class DebugUrlHandler extends AbstractHandler {

    @HandlerMethod
    public void toggleDebug(@ParamName(value = "debug") int debug) {
        // Any nonzero value enables debugging, so 1 and -1 both turn it on and only 0 turns it
        // off.
        WebDebugHelper.setForceEnabled(webView, debug != 0);
    }

    @Override
    public final String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.DebugUrlHandler";
    }
}
