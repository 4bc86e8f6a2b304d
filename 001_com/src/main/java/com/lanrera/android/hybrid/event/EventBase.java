/*
 * Base for handlers that push events to a web page. The page calls listen to hand over a notify
 * callback, which is kept in one field, and removeListen clears it. Subclasses call onEvent to
 * send a value, and it reports whether anyone was listening.
 */
package com.lanrera.android.hybrid.event;

import com.lanrera.android.hybrid.handler.base.AbstractHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.HandlerMethodInfo;
import com.lanrera.android.hybrid.method.NotifyParam;

public class EventBase extends AbstractHandler {
    /**
     * Holds one callback at a time. A second listen replaces the first.
     */
    protected HandlerMethodInfo.NotifyCallback callback;

    @HandlerMethod
    public final void listen(@NotifyParam HandlerMethodInfo.NotifyCallback notifyCallback) {
        this.callback = notifyCallback;
        // The callback is stored first so that onListen overrides can push an initial value right
        // away.
        onListen();
    }

    @HandlerMethod
    public final void removeListen() {
        this.callback = null;
        onRemoveListen();
    }

    protected void onListen() {

    }

    protected void onRemoveListen() {

    }

    /**
     * Returns false and sends nothing while no callback is set. Callers such as MBack use this
     * return value to decide whether the page handled the event.
     */
    protected final boolean onEvent(Object value) {
        if (callback != null) {
            callback.notify(value);
            return true;
        }
        return false;
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.event.EventBase";
    }

}
