/*
 * Receives dispatched events; EventScheduler ignores the returned boolean.
 */
package com.talmetec.sdk.common.runtime.event;

public interface EventListener {
    boolean handle(Event event);
}
