/*
 * Callback contract for events that carry an integer type, a string key and an arbitrary result.
 */
package com.lanrera.zxbook.hybrid.event;

public interface HybridEventListener {
    void onEvent(int type, String key, Object result);
}
