/*
 * Process-wide fan-out point. One static instance holds a list of HybridEventListener objects, and
 * its onEvent forwards the same type, key and result to each registered listener in registration
 * order.
 */
package com.lanrera.zxbook.hybrid.event;

import java.util.concurrent.CopyOnWriteArrayList;

public class HybridEventBus implements HybridEventListener {

    /**
     * Copy-on-write lets a listener add or remove itself while onEvent is iterating, without a
     * ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<HybridEventListener> listeners;

    private static HybridEventBus instance = new HybridEventBus();

    public HybridEventBus() {
        listeners = new CopyOnWriteArrayList<>();
    }

    public static HybridEventBus getInstance() {
        return instance;
    }

    public void addListener(HybridEventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(HybridEventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onEvent(int type, String key, Object result) {
        for (HybridEventListener listener : listeners) {
            listener.onEvent(type, key, result);
        }
    }
}
