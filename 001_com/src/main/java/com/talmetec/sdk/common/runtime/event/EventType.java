/*
 * Builds an ActionSet from its constructor names in order. combine returns a new type holding this
 * one's actions and then the other's, and leaves both inputs unchanged.
 */
package com.talmetec.sdk.common.runtime.event;

/**
 * A named group of event actions.
 */
public class EventType extends ActionSet {
    public EventType(String... actions) {
        for (String action : actions) {
            add(action);
        }
    }

    public EventType combine(EventType other) {
        EventType result = new EventType();
        result.add(this).add(other);
        return result;
    }
}
