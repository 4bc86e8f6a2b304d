/*
 * Relays every event posted on the shared HybridEventBus to the hybrid layer. Construction
 * registers with the bus, each onEvent call wraps its three arguments in a Result and hands it to
 * the base class, and onDestroy unregisters before the base teardown.
 */
package com.lanrera.zxbook.hybrid.event;

import android.support.annotation.Keep;

import com.lanrera.android.hybrid.event.EventBase;
import com.lanrera.android.log.Logger2;

public class CallbackEvent extends EventBase implements HybridEventListener {

    @Keep
    private static class Result{
        int type;
        String key;
        Object result;

        public Result(int type, String key, Object result) {
            this.type = type;
            this.key = key;
            this.result = result;
        }
    }

    public CallbackEvent() {
        HybridEventBus.getInstance().addListener(this);
    }

    @Override
    protected void onListen() {
        super.onListen();
        Logger2.info("CallbackEvent", "onListen() called");
    }

    @Override
    public void onDestroy() {
        HybridEventBus.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.hybrid.event.CallbackEvent";
    }

    @Override
    public void onEvent(int type, String key, Object result) {
        onEvent(new Result(type, key, result));
    }
}
