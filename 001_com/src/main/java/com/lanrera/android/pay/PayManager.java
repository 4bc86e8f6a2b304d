/*
 * Process-wide registry that routes each payment to the handler registered under the requested
 * type string.
 */
package com.lanrera.android.pay;

import android.app.Activity;

import com.lanrera.android.log.Logger2;

import java.util.HashMap;
import java.util.Map;

public class PayManager {

    private static final PayManager INSTANCE = new PayManager();

    private Map<String, PayHandler> handlers = new HashMap<>();

    public static PayManager getInstance() {
        return INSTANCE;
    }


    private PayManager() {

    }

    /**
     * Keyed by the handler's getType value, so registering a second handler of the same type
     * replaces the first.
     */
    public void register(PayHandler handler) {
        handlers.put(handler.getType(), handler);
    }


    /**
     * 付款
     */

    public synchronized boolean pay(final Activity activity, String payType, final PayParams payParams) throws PayException {

        Logger2.debug("PayManager", "pay() called with: activity = [" + activity + "]" +
                ", payType = [" + payType + "]" +
                ", payParams = [" + payParams + "]");

        // pay is synchronized, so only one payment runs at a time; an unregistered type throws
        // instead of returning false.
        PayHandler payHandler = handlers.get(payType);

        if (payHandler == null) {
            throw new PayException("payHandler == null");
        }

        return payHandler.pay(activity, payParams);
    }
}
