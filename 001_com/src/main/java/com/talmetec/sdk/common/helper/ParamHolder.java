/*
 * Keeps the flags in a HashMap, so appending a key again replaces its value. When another holder
 * is merged in, that holder's values win.
 */
package com.talmetec.sdk.common.helper;

import java.util.HashMap;
import java.util.Map;

/**
 * Named flags carried by a request and by its builder.
 */
public class ParamHolder implements ParamAppender {
    protected final Map<String, Boolean> params = new HashMap<>();

    public ParamAppender append(String key, boolean value) {
        params.put(key, value);
        return this;
    }

    public ParamAppender append(ParamHolder other) {
        params.putAll(other.params);
        return this;
    }

    public boolean recycle() {
        // Empties the flags and always reports true.
        params.clear();
        return true;
    }
}
