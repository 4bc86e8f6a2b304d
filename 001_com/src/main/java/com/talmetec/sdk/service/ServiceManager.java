/*
 * Keeps one instance per service interface, created once in the static block; ISpamService is the
 * only type registered, so getService returns an object for that type alone.
 */
package com.talmetec.sdk.service;

import com.talmetec.sdk.service.ad.ISpamService;
import com.talmetec.sdk.service.ad.SpamService;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's services by interface.
 */
public class ServiceManager {
    private static final Map<Class<?>, Object> services = new HashMap<>();

    static {
        services.put(ISpamService.class, new SpamService());
    }

    /**
     * A type that was never put in the map looks up null, and Class.cast passes null through, so
     * the caller gets null rather than an exception.
     */
    public static <T> T getService(Class<T> type) {
        return type.cast(services.get(type));
    }
}
