/*
 * Listeners live in one static concurrent map keyed by listener, so adding the same listener again
 * replaces its actions.
 */
package com.talmetec.sdk.common.runtime.event;

import com.talmetec.sdk.common.lifecycle.IRecycler;
import com.talmetec.sdk.common.runtime.ThreadExecutor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands each event, on the main thread, to the listeners subscribed to its action. Recycled
 * listeners are dropped.
 */
public class EventScheduler {
    private static final Map<EventListener, ActionSet> listeners = new ConcurrentHashMap<>();

    public static void addEventListener(ActionSet actions, EventListener listener) {
        listeners.put(listener, actions);
    }

    public static void deleteEventListener(EventListener listener) {
        listeners.remove(listener);
    }

    public static void dispatch(final Event event) {
        // The loop runs inline on the main thread or is posted there, so handlers always run on
        // the main thread.
        ThreadExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // ConcurrentHashMap iteration allows removing entries during the loop, which is
                // how recycled listeners are pruned while dispatching.
                for (Map.Entry<EventListener, ActionSet> entry : listeners.entrySet()) {
                    EventListener listener = entry.getKey();
                    // A recycled listener is removed even when it doesn't subscribe to this
                    // action, and it gets no event.
                    if (listener instanceof IRecycler && ((IRecycler) listener).isRecycled()) {
                        listeners.remove(listener);
                    } else if (entry.getValue().contains(event.getAction())) {
                        listener.handle(event);
                    }
                }
            }
        });
    }
}
