/*
 * Each append writes into the one values object and returns this for chaining. A later key
 * overwrites an earlier one.
 */
package com.talmetec.sdk.common.helper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Collects key/value pairs into one JSON object.
 */
public class BaseAppender implements Appender {
    protected final JSONObject values = new JSONObject();

    public Appender append(String key, String value) {
        try {
            values.put(key, value);
        } catch (JSONException ignore) {
        }
        return this;
    }

    public Appender append(JSONObject object) {
        for (Iterator<String> it = object.keys(); it.hasNext(); ) {
            String key = it.next();
            try {
                // opt takes each value as it is stored, so nested objects and arrays go in as they
                // are.
                values.put(key, object.opt(key));
            } catch (JSONException ignore) {
            }
        }
        return this;
    }
}
