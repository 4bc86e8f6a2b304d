/*
 * Keeps action names in insertion order without duplicates, and the add methods return this for
 * chaining. copy builds a separate set with the same names, so changes to one don't reach the
 * other.
 */
package com.talmetec.sdk.common.runtime.event;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The event actions a listener subscribes to.
 */
public class ActionSet {
    final Set<String> actions = new LinkedHashSet<>();

    public static ActionSet create() {
        return new ActionSet();
    }

    public ActionSet add(String action) {
        actions.add(action);
        return this;
    }

    public ActionSet add(ActionSet other) {
        actions.addAll(other.actions);
        return this;
    }

    public ActionSet copy() {
        return new ActionSet().add(this);
    }

    public boolean contains(String action) {
        return actions.contains(action);
    }
}
