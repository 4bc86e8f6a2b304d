/*
 * Process-wide registry that maps auth type strings to Authority instances; authorize looks one up
 * and runs it.
 */
package com.lanrera.android.auth;

import android.app.Activity;

import com.lanrera.android.log.Logger2;

import java.util.HashMap;
import java.util.Map;

public class AuthorityManager {

    private static final AuthorityManager instance = new AuthorityManager();

    private Map<String, Authority> authorities = new HashMap<>();

    private AuthorityManager() {
    }

    public static AuthorityManager getInstance() {
        return instance;
    }

    /**
     * A later registration with the same type replaces the earlier one.
     */
    public void registerAuthority(Authority authority) {
        authorities.put(authority.getAuthType(), authority);
    }

    /**
     * Synchronized, so authorizations run one at a time; an unregistered type throws
     * AuthException.
     */
    public synchronized String authorize(Activity activity, String authType) throws AuthException {
        Logger2.debug("AuthorityManager", "authorize: authType = " + authType);

        Authority authority = authorities.get(authType);
        if (authority == null) {
            throw new AuthException("authority == null");
        }

        return authority.authorize(activity);
    }

}
