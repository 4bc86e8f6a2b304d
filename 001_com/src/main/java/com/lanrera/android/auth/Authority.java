/*
 * One way of authorizing, identified by its type string.
 */
package com.lanrera.android.auth;

import android.app.Activity;

public interface Authority {

    String getAuthType();

    String authorize(Activity host) throws AuthException;

}
