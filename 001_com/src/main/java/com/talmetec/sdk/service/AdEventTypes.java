/*
 * Gives the same five base and three feed-list event names as EventType values; BaseAdLoader
 * subscribes to BASE_EVENTS, and ServiceRegistry combines both sets for feed lists.
 */
package com.talmetec.sdk.service;

import com.talmetec.sdk.common.runtime.event.EventType;

public class AdEventTypes {
    public static final EventType BASE_EVENTS = new EventType("error", "click", "show", "exposure", "dismiss");
    public static final EventType FEED_LIST_EVENTS = new EventType("loaded", "render_fail", "render_success");
}
