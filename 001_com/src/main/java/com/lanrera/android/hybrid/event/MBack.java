/*
 * Coordinates the back key between the activity and the page. A listening page is offered each
 * back press first. The page answers through back with a code: 1 steps back in the web history or
 * else leaves the screen, 2 hands the press to the activity, and 3 finishes the activity at once.
 */
package com.lanrera.android.hybrid.event;

import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.ParamName;

public class MBack extends EventBase {
    static final int CONSUME_BACK = 1;
    static final int DONT_CONSUME_BACK = 2;
    static final int GO_BACK_DIRECTLY = 3;

    @HandlerMethod
    public void back(@ParamName(value = "value") int value) {
        // Any code other than 1, 2 or 3 is ignored, and nothing happens.
        switch (value) {
            case GO_BACK_DIRECTLY:
                activity.finish();
                break;
            case DONT_CONSUME_BACK:
                activity.onBackPressed();
                break;
            case CONSUME_BACK:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    activity.onBackPressed();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when the press was consumed. A listening page always consumes it and must later
     * reply through back. Otherwise the web history is tried, and false means the caller should
     * apply its default back behaviour.
     */
    public boolean onBackPressed() {
        boolean result = onEvent(null);
        if (result) {
            return true;
        }
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.event.MBack";
    }
}
