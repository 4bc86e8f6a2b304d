/*
 * Attaches extra values to AdRequest objects in a static WeakHashMap, so an entry disappears once
 * its request is no longer reachable elsewhere. createRequest builds a fresh request through its
 * builder and tags it with a data source and an exposed flag. The getters read values back with
 * defaults.
 */
package com.talmetec.sdk.helper;

import com.talmetec.sdk.client.AdRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Extra values carried by a client request (its data source, a response to reuse, whether its ad
 * was exposed).
 */
public class ExtraReporter {
    private static final Map<AdRequest, Map<String, Object>> extras = Collections.synchronizedMap(new WeakHashMap<AdRequest, Map<String, Object>>());

    /**
     * A copy of the request, to be loaded again from the given data source.
     */
    public static AdRequest createRequest(AdRequest from, int dataSource, boolean exposed) {
        AdRequest request = new AdRequest.Builder(from).build();
        putExtra(request, "request_ad_datasource", dataSource);
        putExtra(request, "exposed", exposed);
        return request;
    }

    public static void putExtra(AdRequest request, String key, Object value) {
        // Locks the map explicitly so that the lookup and the insert of a new inner map happen as
        // one step. Otherwise two threads could each create an inner map, and one thread's values
        // would be lost.
        synchronized (extras) {
            Map<String, Object> map = extras.get(request);
            if (map == null) {
                map = new HashMap<>();
                extras.put(request, map);
            }
            map.put(key, value);
        }
    }

    public static Object getExtra(AdRequest request, String key) {
        Map<String, Object> map = extras.get(request);
        return map == null ? null : map.get(key);
    }

    public static int getIntExtra(AdRequest request, String key) {
        Object value = getExtra(request, key);
        // A missing key or a non-Integer value yields 0.
        return value instanceof Integer ? (Integer) value : 0;
    }

    public static boolean isExposed(AdRequest request) {
        // Only a stored Boolean true counts; a missing value or any other value gives false.
        return Boolean.TRUE.equals(getExtra(request, "exposed"));
    }

    public static String toLogString(AdRequest request) {
        return request + " " + extras.get(request);
    }
}
