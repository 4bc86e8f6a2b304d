package com.talmetec.sdk.common.runtime.event;

/**
 * The events an ad handler raises; the loader subscribed to them gets each one.
 */
public class AdHandlerEvent {
    private final EventType eventType;

    public AdHandlerEvent(EventType eventType) {
        this.eventType = eventType;
    }

    public EventType getEventType() {
        return eventType;
    }
}
