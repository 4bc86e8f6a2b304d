/*
 * Hands each ad handler an AdHandlerEvent built from the event set of its ad kind, through a
 * HandlerService held in a shared AtomicReference.
 */
package com.talmetec.sdk.service;

import com.talmetec.sdk.common.runtime.event.AdHandlerEvent;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Gives ad handlers the event set of their ad kind.
 */
public class ServiceRegistry {
    public static final String feedListKey = "feedlist";
    /**
     * The AtomicReference lets the HandlerService be replaced while other threads read it; it
     * starts with the default one below.
     */
    public static final AtomicReference<HandlerService> handlerService = new AtomicReference<>(new HandlerService());

    public static class HandlerService {
        /**
         * Only the exact key "feedlist" gets BASE_EVENTS combined with FEED_LIST_EVENTS, eight
         * names in all; any other key, null included, gets the five base events.
         */
        public AdHandlerEvent obtainEventHandler(String key) {
            return new AdHandlerEvent(feedListKey.equals(key)
                    ? AdEventTypes.BASE_EVENTS.combine(AdEventTypes.FEED_LIST_EVENTS) : AdEventTypes.BASE_EVENTS);
        }
    }
}
