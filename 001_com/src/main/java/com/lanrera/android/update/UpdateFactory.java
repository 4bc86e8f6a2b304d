/*
 * Chooses and initializes an UpdateDelegate by numeric type. Type 1 gives ZxUpdateDelegate and
 * type 2 gives BuglyUpdateDelegate. Any other value logs an error and falls back to Bugly.
 */
package com.lanrera.android.update;

import android.app.Application;

import com.lanrera.android.log.Logger2;

public class UpdateFactory {

    /**
     * The returned delegate has already had init called with the application and config. Type 7,
     * for example, logs an error and returns an initialized Bugly delegate.
     */
    public static UpdateDelegate create(Application application, int type, UpdateConfig config) {
        UpdateDelegate delegate;
        if (type == 1) {
            delegate = createPrimary(application, config);
        } else if (type == 2) {
            delegate = createBugly(application, config);
        } else {
            Logger2.error("UpdateFacoty", "createUpdate: type unknown!!! type: " + type);
            delegate = createFallback(application, config);
        }
        return delegate;
    }

    private static UpdateDelegate createPrimary(Application application, UpdateConfig config) {
        UpdateDelegate delegate = new ZxUpdateDelegate();
        delegate.init(application, config);
        return delegate;
    }

    /**
     * Unknown types resolve here, so changing this changes what every unrecognized type gets.
     */
    private static UpdateDelegate createFallback(Application application, UpdateConfig config) {
        return createBugly(application, config);
    }

    private static UpdateDelegate createBugly(Application application, UpdateConfig config) {
        UpdateDelegate delegate = new BuglyUpdateDelegate();
        delegate.init(application, config);
        return delegate;
    }
}
